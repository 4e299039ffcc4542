/*
 * Tests a search-SQL builder against the srch table on the Oracle-URL database. DocSearch's
 * determineFilter binds each request key to a column expression. Each test fills a name/value map,
 * runs the search and compares the ids it returns. All queries share one static connection, which
 * is opened after the tables are built and closed after the last test. Every run also checks that
 * the count query agrees with the rows fetched, so each case covers both the select SQL and the
 * count SQL.
 */
package com.obvatro.lib.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.testmodel.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ISearchSQLProviderTest {
    private static Connection conn;

    /** A user's search over table srch. */
    static class DocSearch extends ISearchSQLProvider {
        DocSearch(HashMap values) {
            super(values);
        }

        public String getBaseSQLForSearch() {
            return "select id from srch";
        }

        /**
         * Each call ties one request key to a column or subquery, and only keys present in the map
         * add a condition. The call order sets the order of the bind placeholders: qty is added
         * before the date range, so it takes :1 and the range takes :2 and :3.
         */
        public void determineFilter() {
            addToSQLSingleField("name", "name");
            addToSQLSingleField("nameUpper", "UPPER(name)");
            addToSQLSingleFieldInt("qty", "qty");
            addToSQLSingleFieldIntegerWithLike("qtyLike", "qty");
            addToSQLMultiple("tags", "tag");
            addToSQLMultiple("tagsUpper", "UPPER(tag)");
            addToSQLSingleFieldDate("day", "created");
            addToSQLSingleFieldDateTime("dayTime", "created");
            addToSQLSingleFieldDateRange("from", "to", "created");
            // The {0} in the subquery text receives the condition built on column owner. The OR
            // variant joins its condition with OR rather than AND.
            addToSQLWithSubquery("owner", "id in (select doc_id from srch_owner where {0})", "owner");
            addToSQLWithSubqueryOR("orOwner", "id in (select doc_id from srch_owner where {0})", "owner");
            addToSQLMultipleWithSubquery("owners", "id in (select doc_id from srch_owner where {0})", "owner");
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        // Row 4 differs only in case from row 1 in both name and tag, so case-folding filters can
        // be told apart. Rows 1 and 2 fall on the same day at different times, which separates the
        // date filter from the date-time filter.
        TestDb.execute(TestDb.ORACLE_URL, "drop table if exists srch", "drop table if exists srch_owner",
                "create table srch (id number(10), name varchar2(50), qty number(10), tag varchar2(20), created date)",
                "insert into srch values (1, 'Alpha', 10, 'red', timestamp '2026-12-01 00:00:00'),"
                        + " (2, 'Beta', 20, 'blue', timestamp '2026-12-01 15:30:00'),"
                        + " (3, 'Gamma', 30, 'green', timestamp '2026-12-05 00:00:00'),"
                        + " (4, 'alphabet', 40, 'Red', timestamp '2026-12-10 08:00:00')",
                "create table srch_owner (doc_id number(10), owner varchar2(20))",
                "insert into srch_owner values (1, 'ann'), (3, 'bob'), (4, 'bob')");
        conn = TestDb.oracle();
    }

    @AfterAll
    static void tearDown() {
        DBUtils.closeQuietly(conn);
    }

    /**
     * Always closes the result set in finally, even when reading fails. It then runs the count
     * query and fails with the final SQL as the message if the count differs from the number of
     * rows read.
     */
    private static List<Integer> ids(ISearchSQLProvider search) throws Exception {
        List<Integer> ret = new ArrayList<Integer>();
        ResultSet rs = search.getResultSet(conn);
        try {
            while (rs.next()) {
                ret.add(rs.getInt(1));
            }
        } finally {
            DBUtils.closeRset(rs);
        }
        assertEquals(ret.size(), search.getRecordCount(conn), search.getFinalSql());
        return ret;
    }

    /**
     * The arguments alternate key and value. An odd count fails at pairs[i + 1]. Ordering by id
     * keeps the returned lists in a fixed order for comparison.
     */
    private static List<Integer> ids(String... pairs) throws Exception {
        HashMap<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        DocSearch search = new DocSearch(values);
        search.setOrderBy("order by id");
        return ids(search);
    }

    @Test
    void filtersFromNameValuePairs() throws Exception {
        // With no keys the test expects no rows, not the whole table. A non-numeric value for an
        // integer field also matches nothing.
        assertEquals(Arrays.asList(), ids());
        assertEquals(Arrays.asList(), ids("qty", "abc"));
        assertEquals(Arrays.asList(1), ids("name", "Alpha"));
        assertEquals(Arrays.asList(1, 4), ids("name", "al%"));
        // nameUpper 'alph%' alone would match rows 1 and 4, and qty 40 narrows this to 4, which
        // shows that filters are joined with AND.
        assertEquals(Arrays.asList(4), ids("nameUpper", "alph%", "qty", "40"));
        assertEquals(Arrays.asList(2), ids("qty", "20"));
        assertEquals(Arrays.asList(3), ids("qtyLike", "30"));
        // Every qty ends in 0, so '%0' matches all four rows.
        assertEquals(Arrays.asList(1, 2, 3, 4), ids("qtyLike", "%0"));
        // The list is split on commas and spaces are trimmed. 'red' picks rows 1 and 4, because
        // row 4's 'Red' also matches, and 'blue' picks row 2.
        assertEquals(Arrays.asList(1, 2, 4), ids("tags", "red, blue"));
        assertEquals(Arrays.asList(3), ids("tagsUpper", "gr%"));
    }

    @Test
    void datesDateTimesAndRanges() throws Exception {
        // Values are day-first. The date filter matches only row 1, whose time is midnight. The
        // date-time filter covers the whole day, so it also takes row 2 at 15:30.
        assertEquals(Arrays.asList(1), ids("day", "01/12/2026"));
        assertEquals(Arrays.asList(1, 2), ids("dayTime", "01/12/2026"));
        assertEquals(Arrays.asList(2), ids("dayTime", "01/12/2026", "qty", "20"));
        // With one end blank, only rows on the other end's day are expected (row 3, or row 4). It
        // is not an open-ended range.
        assertEquals(Arrays.asList(3), ids("from", "05/12/2026", "to", ""));
        assertEquals(Arrays.asList(4), ids("from", "", "to", "10/12/2026"));
        assertEquals(Arrays.asList(1, 2), ids("from", "30/11/2026", "to", "02/12/2026"));
        assertEquals(Arrays.asList(), ids("from", "someday", "to", ""));

        HashMap<String, String> values = new HashMap<String, String>();
        values.put("qty", "20");
        values.put("from", "01/12/2026");
        values.put("to", "01/12/2026");
        DocSearch search = new DocSearch(values);
        assertEquals(Arrays.asList(2), ids(search));
        // qty is bound first as :1, so the two ends of the range follow as :2 and :3.
        assertTrue(search.getFinalSql().contains("BETWEEN :2  and :3"), search.getFinalSql());
    }

    @Test
    void subQueriesWithAndOr() throws Exception {
        assertEquals(Arrays.asList(1), ids("owner", "ann"));
        // The owner subquery gives rows 3 and 4, and '%0' matches every qty, so the AND leaves
        // both rows.
        assertEquals(Arrays.asList(3, 4), ids("owner", "bob", "qtyLike", "%0"));
        // Gamma is row 3 and ann owns row 1. Getting both rows shows the OR join.
        assertEquals(Arrays.asList(1, 3), ids("name", "Gamma", "orOwner", "ann"));
        assertEquals(Arrays.asList(1, 3, 4), ids("owners", "ann,bob"));
    }

    @Test
    void forcedLikeOrderAndReset() throws Exception {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("tags", "ree, lu");
        DocSearch search = new DocSearch(values);
        // With forceLike each listed value is matched as a substring. 'ree' matches green (row 3)
        // but not red, and 'lu' matches blue (row 2). They come back in descending id order.
        search.forceLike = true;
        search.setOrderBy("order by id desc");
        assertEquals(Arrays.asList(3, 2), ids(search));

        // After the reset the same object runs with new pairs, and the earlier tags filter no
        // longer narrows the result.
        search.resetSearch();
        values = new HashMap<String, String>();
        values.put("name", "Beta");
        search.setNameValuePairs(values);
        assertEquals(Arrays.asList(2), ids(search));
    }
}
