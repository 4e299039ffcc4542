package com.obvatro.lib.rest;

import java.util.logging.Logger;

/**
 * The outcome of an API call: a status, an error text and the results.
 */
public class APIResults
{
    protected static final Logger LOGGER = Logger.getLogger(APIResults.class.getName());

    protected EnumRestResultStatus status;
    protected String error;
    protected Object results;

    public APIResults()
    {

    }

    public APIResults(EnumRestResultStatus status)
    {
        this.status = status;
    }

    public EnumRestResultStatus getStatus()
    {
        return status;
    }

    public String getError()
    {
        return error;
    }

    public Object getResults()
    {
        return results;
    }
}
