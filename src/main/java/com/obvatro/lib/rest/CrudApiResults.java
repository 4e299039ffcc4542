/*
 * Status-carrying result for CRUD calls, with one shared instance that marks failure.
 */
package com.obvatro.lib.rest;

public class CrudApiResults extends APIResults
{
    public static final CrudApiResults CRUD_API_RESULTS_FAILED = new CrudApiResults(EnumRestResultStatus.ERROR);

    public CrudApiResults(EnumRestResultStatus status)
    {
        this.status = status;
    }

    public CrudApiResults()
    {
        
    }
    
    
    
    
}
