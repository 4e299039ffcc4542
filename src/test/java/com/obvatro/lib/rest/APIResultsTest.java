/*
 * Tests SearchResults: SUCCESS stores the given list and counts its size, or counts a single
 * non-list value as one. FAILURE sets ERROR status, leaves results null, and reports the exception
 * message unless a message is passed in.
 */
package com.obvatro.lib.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class APIResultsTest {

    @Test
    void searchResultsCountListsAndReportFailures() {
        List<String> rows = Arrays.asList("a", "b", "c");
        SearchResults found = SearchResults.SUCCESS(rows);
        assertEquals(EnumRestResultStatus.SUCCESS, found.getStatus());
        assertEquals(3, found.getNumResults());
        assertSame(rows, found.getResults());
        assertEquals("", found.getError());
        assertEquals(1, SearchResults.SUCCESS("one").getNumResults());

        SearchResults failed = SearchResults.FAILURE(new IllegalStateException("db down"));
        assertEquals(EnumRestResultStatus.ERROR, failed.getStatus());
        assertEquals("db down", failed.getError());
        assertNull(failed.getResults());
        assertEquals("try later", SearchResults.FAILURE(new IllegalStateException("db down"), "try later").getError());
    }
}
