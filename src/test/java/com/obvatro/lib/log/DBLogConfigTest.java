/*
 * Tests attaching a database log handler to a java.util.logging logger. configureDBLogger reaches
 * the app_log table by the given URL, prunes rows older than the given age and then writes each
 * record with its logger, level, message and host until the table holds the row cap. A host name
 * other than the local one attaches no handler, and bad settings throw. Each test starts from a
 * table with one old row and one current row.
 */
package com.obvatro.lib.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.db.ConnectionPool;
import com.obvatro.lib.db.HashMapRecordset;
import com.obvatro.lib.testmodel.TestDb;

import java.sql.Connection;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DBLogConfigTest {
    private static final String PACKAGE = "com.obvatro.test.dblog";
    /**
     * Kept in a field because the logging manager holds loggers only weakly, and handlers added to
     * a collected logger would be lost.
     */
    private final Logger logger = Logger.getLogger(PACKAGE);

    @BeforeEach
    void setUp() throws Exception {
        // made beforehand as an Oracle DBA would: the stand-in cannot run the PL/SQL trigger
        TestDb.execute(TestDb.ORACLE_URL, "drop table if exists app_log", "drop sequence if exists app_log_seq",
                "create sequence app_log_seq",
                "create table app_log (app_log_ID NUMBER(10) default (next value for app_log_seq) primary key,"
                        + " SEQUENCE NUMBER(10) not null, LOGGER VARCHAR2(64) not null, MESSAGE VARCHAR2(4000) not null,"
                        + " SOURCE_CLASS VARCHAR2(64), SOURCE_METHOD VARCHAR2(32), THREAD_ID NUMBER(10) not null,"
                        + " TIME_ENTERED TIMESTAMP(6) not null, LOG_LEVEL NUMBER(10) not null)",
                "insert into app_log (sequence, logger, message, thread_id, time_entered, log_level)"
                        + " values (1, 'old', 'old', 1, sysdate - interval 200 day, 800), (2, 'recent', 'recent', 1, sysdate, 800)");
        // the default pool is another database: the handler must use its own
        TestDb.defaultPool(TestDb.MYSQL_URL);
    }

    @AfterEach
    void tearDown() {
        // Loggers are global by name, so handlers are removed to keep them from logging into the
        // next test.
        for (Handler h : logger.getHandlers()) {
            logger.removeHandler(h);
        }
        ConnectionPool.reset();
    }

    private static int count() throws Exception {
        try (Connection c = TestDb.oracle()) {
            return DBUtils.getIntValue(c, "select count(*) from app_log");
        }
    }

    private static HashMapRecordset rows() throws Exception {
        try (Connection c = TestDb.oracle()) {
            // Camel mode turns log_level into the logLevel key read below.
            return new HashMapRecordset(c, "select logger, log_level, message, hostname from app_log order by app_log_id", true);
        }
    }

    @Test
    void recordsLandInTheTableUntilTheRowCap() throws Exception {
        // On the stand-in, sysdate - N subtracts N from the number yyyymmddhhmmss. 1000000 takes one
        // from the day digits: yesterday at this time, or day 00 on the 1st, which MariaDB still
        // compares. A smaller N gives an invalid datetime at some times of day (100 does at hh:00),
        // and then nothing is pruned.
        DBLogConfig.current().configureDBLogger(PACKAGE, TestDb.ORACLE_URL, "app_log", 3, 1000000);

        assertEquals(1, count(), "the 200-day-old row is pruned, the current one kept");
        logger.log(Level.WARNING, "disk low", new IllegalStateException("boom"));
        logger.log(Level.INFO, "second {0}: {1} left", new Object[] {"A-12", 3});
        logger.info("over the cap");

        // The kept row plus the warning and the first info make three, which is the cap, so "over
        // the cap" is not written.
        HashMapRecordset rows = rows();
        assertEquals(3, rows.rowCount());
        // Index 1 is the warning, since index 0 is the kept row in id order.
        Map warning = rows.getMap()[1];
        assertEquals(PACKAGE, warning.get("logger"));
        assertEquals(900, ((Number) warning.get("logLevel")).intValue());
        // The thrown exception's text follows the message after a newline.
        assertTrue(((String) warning.get("message")).startsWith("disk low\njava.lang.IllegalStateException: boom"));
        assertEquals(DbLogHandler.HOSTNAME, warning.get("hostname"));
        // The record's parameters are formatted into the message.
        assertEquals("second A-12: 3 left", rows.getValue(3, "message"));

        DbLogHandler handler = (DbLogHandler) logger.getHandlers()[0];
        // clear empties the table, and a record below the handler's own level is not written.
        handler.clear();
        assertEquals(0, count());
        handler.setLevel(Level.WARNING);
        logger.info("below the handler's level");
        assertEquals(0, count());
    }

    @Test
    void otherHostsAndBadSettingsAttachNothing() throws Exception {
        // The host name does not match, so no handler is attached. The hostname column is still
        // added to the table, as the check below shows.
        DBLogConfig.current().configureDBLogger(PACKAGE, "jdbc/nuf_ora", "app_log", 10, 5, "some-other-host");
        assertEquals(0, logger.getHandlers().length);
        try (Connection c = TestDb.oracle()) {
            assertEquals(1, DBUtils.getIntValue(c, DBLogConfig.FIELD_EXISTS_SQL, "app_log", "hostname"));
        }

        // An age of zero is rejected, and a URL with an unknown scheme fails. Neither one leaves a
        // handler on the logger.
        assertThrows(IllegalArgumentException.class,
                () -> DBLogConfig.current().configureDBLogger(PACKAGE, TestDb.ORACLE_URL, "app_log", 10, 0));
        assertThrows(RuntimeException.class,
                () -> DBLogConfig.current().configureDBLogger(PACKAGE, "ftp://nowhere", "app_log", 10, 5));
        assertEquals(0, logger.getHandlers().length);
    }
}
