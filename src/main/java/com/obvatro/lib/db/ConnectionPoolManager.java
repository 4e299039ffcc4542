/*
 * A Hashtable keyed by pool name that holds connection providers. Typed overloads cast stored
 * values to IConnectionProvider, and the put and get without a name use the default pool key.
 */
package com.obvatro.lib.db;

import java.util.Hashtable;

class ConnectionPoolManager extends Hashtable {


    public ConnectionPoolManager() {
    }

   	/**
   	 * Hashtable.contains tests values, not keys, so this checks whether the string is stored as a
   	 * value.
   	 */
   	public synchronized boolean contains(String value) {
    	return super.contains(value);
    }

	public synchronized boolean containsKey(String key) {
    	return super.containsKey(key);
    }

	public boolean containsValue(IConnectionProvider value) {
    	return super.containsValue(value);
    }

    public synchronized IConnectionProvider put(String key, IConnectionProvider value) {
    	// Returns the provider previously stored under that key, or null. A null key or value
    	// throws, as Hashtable does.
    	return (IConnectionProvider)super.put(key,value);
    }

    public synchronized IConnectionProvider put( IConnectionProvider value) {
    	return (IConnectionProvider)super.put(ConnectionPool.DEFAULT_CONN_POOL_KEY,value);
    }

    public synchronized IConnectionProvider remove(String key) {
    	return (IConnectionProvider)super.remove(key);
    }

    public synchronized IConnectionProvider get(String key) {
    	return (IConnectionProvider)super.get(key);
    }

    public synchronized IConnectionProvider get() {
    	return (IConnectionProvider)super.get(ConnectionPool.DEFAULT_CONN_POOL_KEY);
    }


}
