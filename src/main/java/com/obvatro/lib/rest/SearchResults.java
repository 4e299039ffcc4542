/*
 * Search response carrying a status, error text, a result count and the results, mostly built
 * through static factories; both FAILURE forms log the throwable at SEVERE and return an error
 * with zero results.
 */
package com.obvatro.lib.rest;

import java.util.List;
import java.util.logging.Level;

public class SearchResults extends APIResults
{
    /**
     * Public shared result meaning success with no matches: empty error text, a count of zero and
     * null results.
     */
    public static SearchResults EMPTY_RESULTS = new SearchResults(EnumRestResultStatus.SUCCESS, "", 0, null);
    private long numResults;
    public SearchResults(EnumRestResultStatus status, String error, long numResults, Object results)
    {
        this.status = status;
        this.error = error;
        this.numResults = numResults;
        this.results = results;
    }

    public SearchResults()
    {
        
    }
    
    
    public long getNumResults()
    {
        return numResults;
    }

    public void setNumResults(long numResults)
    {
        this.numResults = numResults;
    }
    
    

    /**
     * Counts a List by its size and anything else as one result, so null also gives 1; e.g. a list
     * of 3 items gives 3.
     */
    public static SearchResults SUCCESS(Object retValue)
    {
        int numResults = 1;
        if (retValue instanceof List)
        {
            numResults = ((List) retValue).size();
        }
        return new SearchResults(EnumRestResultStatus.SUCCESS, "", numResults, retValue);
    }

    public static SearchResults FAILURE(Throwable ex)
    {
        LOGGER.log(Level.SEVERE, "SearchResults Throwable", ex);

        // The throwable's own message becomes the error text.
        return new SearchResults(EnumRestResultStatus.ERROR, ex.getMessage(), 0, null);
    }

    public static SearchResults FAILURE(Throwable ex, String customError)
    {
        // Logs the throwable but reports customError instead of its message.
        LOGGER.log(Level.SEVERE, "SearchResults Throwable with custom error:" + customError, ex);

        return new SearchResults(EnumRestResultStatus.ERROR, customError, 0, null);
    }
}
