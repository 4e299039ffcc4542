/*
 * Tests the Oracle-style mapper path through DocMapper and Doc. It covers inserts, then updates
 * and deletes by rowid, lookups by id and by rowid, and save-handler events on deletion. It also
 * covers a paged partial selector over a named pool, and a connection provider that tags each
 * session with the current user and client host. Before each test the doc table is rebuilt and a
 * current ApplicationService is opened on a fresh connection. After each test that service is
 * released and the pools are reset.
 */
package com.obvatro.lib.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvatro.lib.ApplicationService;
import com.obvatro.lib.DBUtils;
import com.obvatro.lib.Model.ModelObjectPartialSelector;
import com.obvatro.lib.ModelObjectSaveHandlerRegistry;
import com.obvatro.lib.testmodel.Doc;
import com.obvatro.lib.testmodel.DocMapper;
import com.obvatro.lib.testmodel.RecordingSaveHandler;
import com.obvatro.lib.testmodel.TestDb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OracleDBMapperTest {

    @BeforeAll
    static void registerHandler() throws Exception {
        // Registered once for all tests. The recorded events are cleared in setUp so each test
        // reads only its own.
        ModelObjectSaveHandlerRegistry.getInstance().registerSaveHandler(Doc.class, new RecordingSaveHandler());
    }

    @BeforeEach
    void setUp() throws Exception {
        TestDb.execute(TestDb.ORACLE_URL, "drop table if exists doc",
                "create table doc (rowid varchar2(36) default (uuid()), id number(10) primary key,"
                        + " title varchar2(100), page_count number(10))");
        RecordingSaveHandler.EVENTS.clear();
        ApplicationService.newCurrent(TestDb.oracle(), "jsmith");
    }

    @AfterEach
    void release() {
        ApplicationService.release();
        // Drops the "ora" pool set up in the selector test, so it does not carry into other tests.
        ConnectionPool.reset();
    }

    @Test
    void insertsUpdatesAndDeletesByRowid() throws Exception {
        DocMapper mapper = new DocMapper();
        // Fresh Doc objects are inserted. The Doc read back is marked not new, so saving it after
        // setTitle goes through the rowid update.
        mapper.save(new Doc(1, "Draft", 3));
        mapper.save(new Doc(2, "Other", 5));
        Doc doc = (Doc) mapper.find(1L);
        String rowid = doc.getRowId();
        assertNotNull(rowid);

        doc.setTitle("Final");
        mapper.save(doc);
        assertEquals("Final", ((Doc) mapper.findByRowId(rowid)).getTitle());
        // Doc 2 keeps its title, so the update by rowid changed only one row.
        assertEquals("Other", ((Doc) mapper.find(2L)).getTitle());

        ApplicationService service = ApplicationService.Current();
        assertEquals(1L, service.getModelObjectByRowId(Doc.class, rowid).getId());
        service.deleteModelObjectByRowId(Doc.class, rowid);
        assertNull(mapper.findByRowId(rowid));
        assertEquals(1, mapper.findAll().size());
        // The entries before index 6 come from the earlier operations, and the delete adds its
        // before and after events at 6 and 7.
        assertEquals(Arrays.asList("annotation:beforeDelete:1", "annotation:afterDelete:1"),
                RecordingSaveHandler.EVENTS.subList(6, 8));
        // A rowid that matches nothing is expected to pass without an exception.
        service.deleteModelObjectByRowId(Doc.class, "no such rowid");
    }

    @Test
    void partialSelectorPagesChosenFields() throws Exception {
        DocMapper mapper = new DocMapper();
        for (int i = 1; i <= 5; i++) {
            mapper.save(new Doc(i, "Doc " + i, i * 10));
        }
        // Registers a pool under key "ora", which the selector names below.
        ConnectionPoolSetter pool = new ConnectionPoolSetter();
        pool.setJdbcURL(TestDb.ORACLE_URL);
        pool.setConnectionPoolKey("ora");
        pool.setupDataSource();

        // id > 1 leaves ids 2 to 5. Pages of two put ids 4 and 5 on page 2, giving "Doc 4" and
        // page count 50. Page 1 starts at "Doc 2".
        ModelObjectPartialSelector selector = new ModelObjectPartialSelector().setModelObject(Doc.class)
                .setSelectFields("title", "PageCount").setWhereClause("id > ?").setParams(1)
                .setPageSize(2).setPageNumber(2);
        selector.setConnectionPoolKey("ora");
        List<Map<String, Object>> rows = selector.retrieveModelObjectSubset();
        assertEquals(2, rows.size());
        assertEquals("Doc 4", rows.get(0).get("title"));
        // Result keys are field names with a lower-case first letter, so PageCount becomes
        // pageCount.
        assertEquals(50, ((Number) rows.get(1).get("pageCount")).intValue());
        assertEquals("Doc 2", ((Map) selector.setPageNumber(1).retrieveModelObjectSubset().get(0)).get("title"));

        // The where clause may carry its own "where" keyword in any case. A null page size turns
        // paging off, so all five rows return with keys in field order.
        List<Map<String, Object>> all = selector.setSelectFields(ModelObjectPartialSelector.ALL_FIELDS)
                .setWhereClause("where title like ?").setParams("Doc%").setPageSize(null).retrieveModelObjectSubset();
        assertEquals(5, all.size());
        assertEquals(Arrays.asList("id", "title", "pageCount"), Arrays.asList(all.get(0).keySet().toArray()));
        assertEquals(5, selector.setWhereClause("WHERE title like ?").retrieveModelObjectSubset().size());

        // An unknown field name is rejected when the SQL is built.
        assertThrows(IllegalArgumentException.class, () -> selector.setSelectFields("Missing").buildSQLStatement());
    }

    @Test
    void identifiedConnectionsCarryTheUserAndClient() throws Exception {
        IdentifiedDataSourceConnectionProvider provider = new IdentifiedDataSourceConnectionProvider();
        provider.setConnString("jdbc/nuf_ora");
        ApplicationService.Current().setUserHostNameOrIp("client-host");
        try (Connection c = provider.getConn()) {
            // Both session values are read back from the same connection the provider handed out.
            assertEquals("jsmith", DBUtils.getSValue(c, "select @client_identifier from dual"));
            assertEquals("client-host", DBUtils.getSValue(c, "select @client_info from dual"));
        }
        ApplicationService.release();
        try (Connection c = provider.getConn()) {
            // Once the current service is released, no user is set on the session.
            assertNull(DBUtils.getSValue(c, "select @client_identifier from dual"));
        }

        // a name too long for the session call: the connection goes back to its pool
        BasicDataSource pool = new BasicDataSource();
        pool.setUrl(TestDb.MYSQL_URL);
        provider.setDataSource(pool);
        // A current service whose user name is 201 characters long.
        ApplicationService.newCurrent(StringUtils.repeat("x", 201));
        assertThrows(SQLException.class, provider::getConn);
        assertEquals(0, pool.getNumActive());
        pool.close();
    }
}
