/*
 * Outcome of a REST call: either success or error.
 */
package com.obvatro.lib.rest;

public enum EnumRestResultStatus
{

    SUCCESS, ERROR
}
