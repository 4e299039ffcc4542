/*
 * Tests DBLookup caching of code-to-description rows through LookupManager. setUp recreates a
 * two-row lk_color table in the MySQL test database, resets the connection pools and sets up a
 * pool keyed "lookups". It then installs language strings so the Translator can switch language.
 * tearDown clears every registered lookup and the pools, so cached values and registrations do not
 * carry over between tests.
 */
package com.obvatro.lib.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvatro.lib.db.ConnectionPool;
import com.obvatro.lib.db.ConnectionPoolSetter;
import com.obvatro.lib.testmodel.TestDb;
import com.obvatro.lib.text.PlainLanguageStrings;
import com.obvatro.lib.text.Translator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DBLookupTest {

    /**
     * An enum with a longValue method, which the lookup can use as a key; Plain has no such method
     * and is rejected.
     */
    enum Color {
        RED(1), GREEN(2);

        private final long value;

        Color(long value) {
            this.value = value;
        }

        public long longValue() {
            return value;
        }
    }

    enum Plain {
        ONE
    }

    @BeforeEach
    void setUp() throws Exception {
        TestDb.execute(TestDb.MYSQL_URL, "drop table if exists lk_color",
                "create table lk_color (code int primary key, descr_gr varchar(50), descr_en varchar(50))",
                "insert into lk_color values (1, 'Κόκκινο', 'Red'), (2, 'Πράσινο', 'Green')");
        ConnectionPool.reset();
        ConnectionPoolSetter lookups = new ConnectionPoolSetter();
        lookups.setJdbcURL(TestDb.MYSQL_URL);
        lookups.setConnectionPoolKey("lookups");
        lookups.setupDataSource();
        Translator.setLangStrings(new PlainLanguageStrings());
    }

    @AfterEach
    void tearDown() {
        LookupManager.current().resetAll();
        Translator.setLangStrings(null);
        ConnectionPool.reset();
    }

    @Test
    void descriptionsByKeyInTheCurrentLanguage() throws Exception {
        DBLookup lookup = new DBLookup("lk_color");
        lookup.setConnectionPoolKey("lookups");
        // register returns the lookup itself, so calls can be chained.
        assertSame(lookup, lookup.register());
        LookupManager manager = LookupManager.current();

        Translator.setGreek();
        // The description column follows the current language: descr_gr for Greek and descr_en for
        // English.
        assertEquals("Κόκκινο", manager.getCacheValue("lk_color", 1));
        Translator.setEnglish();
        assertEquals("Red", manager.getCacheValue("lk_color", 1));
        // Color.GREEN resolves through longValue to code 2.
        assertEquals("Green", manager.getCacheValue("lk_color", Color.GREEN));
        // A missing code, a null key and an unregistered lookup name all give null rather than
        // throwing.
        assertNull(manager.getCacheValue("lk_color", 9));
        assertNull(manager.getCacheValue("lk_color", null));
        assertNull(manager.getCacheValue("not_registered", 1));
        assertThrows(RuntimeException.class, () -> manager.getCacheValue("lk_color", Plain.ONE));

        TestDb.execute(TestDb.MYSQL_URL, "update lk_color set descr_en = 'Scarlet' where code = 1");
        // Values are cached, so a row changed in the database is not seen until reset reloads the
        // lookup.
        assertEquals("Red", manager.getCacheValue("lk_color", 1));
        manager.getLookup("lk_color").reset();
        assertEquals("Scarlet", manager.getCacheValue("lk_color", 1));
    }

    @Test
    void firstRegistrationWinsAndOtherColumnsCanBeNamed() {
        // The columns are named explicitly and swapped, so the English setting reads descr_gr.
        DBLookup swapped = new DBLookup("lk_color", "descr_en", "descr_gr").setRegistrationKey("swapped");
        swapped.setConnectionPoolKey("lookups");
        swapped.register();
        // A second registration under the same key is ignored and the swapped lookup stays, so
        // English returns the Greek text.
        new DBLookup("lk_color").setRegistrationKey("swapped").register();

        Translator.setEnglish();
        assertEquals("Κόκκινο", LookupManager.current().getCacheValue("swapped", 1));
    }
}
