/*
 * Generic REST result holding only a status, with two shared ready-made instances for success and
 * failure; the status constructor passes the status up to APIResults.
 */
package com.obvatro.lib.rest;

public class RestApiResults extends APIResults
{

    public static final RestApiResults SUCCESS_API_RESULTS = new RestApiResults(EnumRestResultStatus.SUCCESS);
    public static final RestApiResults FAILED_API_RESULTS = new RestApiResults(EnumRestResultStatus.ERROR);

    public RestApiResults()
    {

    }

    public RestApiResults(EnumRestResultStatus status)
    {
        super(status);
    }

}
