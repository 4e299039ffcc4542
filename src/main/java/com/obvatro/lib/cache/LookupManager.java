/*
 * Process-wide registry mapping registration keys to lookups, reached through a lazily created
 * singleton. Callers register a lookup once and later ask for a description by registration key
 * and value. Enum values are first converted through their longValue method, which is found by
 * reflection and remembered per enum class, before being passed to the lookup.
 */
package com.obvatro.lib.cache;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang.Validate;

public class LookupManager {

	private static LookupManager instance;
	private Map<String, ILookup> lookups = null;

	private Map<String, ILookup> getLookups() {
		if (lookups == null) {
			// A synchronized wrapper, so concurrent register and get calls go through the map's
			// lock.
			lookups = Collections.synchronizedMap(new WeakHashMap<String, ILookup>());
		}
		return lookups;
	}

	private LookupManager() {
		lookups = null;
	}

	public static LookupManager current() {
		if (instance == null) {
			instance = new LookupManager();
		}
		return instance;
	}

	public void resetAll() {
		// Drops only the singleton. The next current() builds a new manager with an empty registry
		// and method cache.
		instance = null;
	}

	public void registerCache(ILookup lookup) {
		// The first registration wins, and later ones under the same key are ignored.
		if (getLookups().containsKey(lookup.getRegistrationKey())) {
			return;
		}
		getLookups().put(lookup.getRegistrationKey(), lookup);
	}

	public String getCacheValue(String lookupRegValue, Object key) {
		// A null key returns null without touching the registry, as an unknown registration key
		// does below.
		if (key == null) {
			return null;
		}
		// For example, an enum constant whose longValue returns 3 is passed to the lookup as the
		// boxed Long 3, not as the constant.
		Object lookupKey = key instanceof Enum
				? getEnumValue(key)
				: key;
		ILookup lkup = getLookups().get(lookupRegValue);
		if (lkup == null) {
			return null;
		}
		return lkup.getDescription(lookupKey);
	}
	private final Map<Class, Method> enumMethods = Collections.synchronizedMap(new HashMap<Class, Method>());

	protected Object getEnumValue(Object key)  {
		try {
		Class enumClass = ((Enum) key).getDeclaringClass();
		if (!enumMethods.containsKey(enumClass)) {

			Method method = getLongValueMethod(enumClass);
			// Validate throws IllegalArgumentException when the enum declares no such method, and
			// the catch wraps it in a RuntimeException.
			Validate.notNull(method, "Enumerated classes passed to getCacheValue must have defined a method public long longValue () {return (long)value}");
			enumMethods.put(enumClass, method);

		}
		// Invoked with no arguments on the constant itself.
		return enumMethods.get(enumClass).invoke(key);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	public  ILookup getLookup(String lookupRegValue) {
		return getLookups().get(lookupRegValue);
	}

	private Method getLongValueMethod(Class<?> type) {
		if (!type.isEnum()) {
			throw new IllegalArgumentException("must be an Enum type!");
		}



		Method[] methods = type.getDeclaredMethods();
		for (Method method : methods) {
			// Matches by name ignoring case and parameters, and returns the first declared match.
			// Inherited methods are not considered.
			if ("longvalue".equalsIgnoreCase(method.getName())) {
				return method;
			}
		}
		return null;
	}
}
