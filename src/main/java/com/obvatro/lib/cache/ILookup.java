/*
 * Base for keyed description lookups. It holds a lazily created per-instance cache and the enable
 * flag, and declares the language-aware getDescription pair that subclasses implement. It also
 * lets an instance add itself to the LookupManager singleton under its registration key.
 */
package com.obvatro.lib.cache;

import java.util.WeakHashMap;

public abstract class ILookup {

	/**
	 * Created on the first getCache call and dropped by reset, so the next access starts empty.
	 */
	private WeakHashMap<String, String> cache;
	private boolean enableCache = true;
	/**
	 * Defaults to 720 minutes (60 × 12) unless the two-argument constructor sets it.
	 */
	private long lifetimeMinutes = 60 * 12;

	public ILookup(boolean enableCache, long lifetimeMinutes) {
		this.enableCache = enableCache;
		this.lifetimeMinutes = lifetimeMinutes;
	}

	public ILookup(boolean enableCache) {
		this.enableCache = enableCache;
	}

	abstract String getDescription(Object key);

	abstract String getDescription(Object key, String lang);

	abstract String getRegistrationKey();

	protected final WeakHashMap<String, String> getCache() {
		if (cache == null) {
			cache = new WeakHashMap<String, String>();
		}
		return cache;
	}

	public final boolean isEnableCache() {
		return enableCache;
	}

	public final void reset() {
		cache = null;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Identity rests only on the registration key, so two lookups of the same class with the
		// same key are equal.
		hash = 23 * hash + (this.getRegistrationKey() != null ? this.getRegistrationKey().hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ILookup other = (ILookup) obj;
		if (!(this.getRegistrationKey().equals(other.getRegistrationKey()))) {
			return false;
		}
		return true;
	}

	protected abstract String getValueFromStore(Object key, String lang);

	/**
	 * Returns this for chaining. If the manager already holds an entry under the same key, the
	 * earlier one stays.
	 */
	public final ILookup register() {
		LookupManager.current().registerCache(this);
		return this;
	}
}
