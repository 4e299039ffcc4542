/*
 * Contract for objects that store and return a pool key string.
 */
package com.obvatro.lib.db;

public interface IConnectionPoolAware{
		
	public void setConnectionPoolKey(String poolKey);
	public String getConnectionPoolKey();	
	
}
