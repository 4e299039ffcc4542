/*
 * Tests Translator against a label_dictionary table on the Oracle-mode connection. setUp rebuilds
 * the table with the rows 'save' and 'hello', makes that URL the default pool and installs
 * DBLanguageStrings. tearDown clears the static provider, missing-label handler, tracking flag and
 * pool so no test sees another's state. The tests cover Greek and English lookups with
 * placeholders, missing keys, caching, label tracking and providers that hand keys back.
 */
package com.obvatro.lib.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.IOUtils;
import com.obvatro.lib.db.ConnectionPool;
import com.obvatro.lib.testmodel.TestDb;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TranslatorTest {

    @BeforeEach
    void setUp() throws Exception {
        TestDb.execute(TestDb.ORACLE_URL, "drop table if exists label_dictionary",
                IOUtils.resourceToStr("com/obvatro/lib/text/label_dictionary.sql"),
                "insert into label_dictionary values ('save', 'Αποθήκευση', 'Save')",
                "insert into label_dictionary values ('hello', 'Γεια σου {0}', 'Hello {0} and {1}')");
        TestDb.defaultPool(TestDb.ORACLE_URL);
        Translator.setLangStrings(new DBLanguageStrings());
    }

    @AfterEach
    void tearDown() {
        Translator.setLangStrings(null);
        BaseStringsProvider.setMissingLabelHandler(null);
        BaseStringsProvider.setTrackLabels(false);
        ConnectionPool.reset();
    }

    @Test
    void labelsFromTheDictionaryInGreekAndEnglish() throws Exception {
        Translator.setGreek();
        assertTrue(Translator.isGreek());
        // The key is given as "SAVE" but the row is stored as 'save', so this lookup does not
        // depend on case.
        assertEquals("Αποθήκευση", Translator.getString("SAVE"));
        assertEquals("Γεια σου Μαρία", Translator.getString("hello", "Μαρία"));
        assertEquals(Translator.FIELD_DESCR_GR, Translator.getLanguageLookupField());
        assertEquals(Translator.FIELD_DESCR_EN, Translator.getLanguageLookupField("en"));
        assertEquals("nameGr", Translator.getLanguageLookupFieldJava("name"));

        Translator.setEnglish();
        assertTrue(Translator.isEnglish());
        assertEquals("Save", Translator.getString("save"));
        assertEquals("Αποθήκευση", Translator.getStringForLanguage("save", "el"));
        // The two arguments fill {0} and {1} of the English text in order.
        assertEquals("Hello Ann and Bob", Translator.getLangStrings().getStringFormatted("hello", "Ann", "Bob"));
        assertEquals("EN", Translator.getLanguage());
        assertEquals("name_EN", Translator.getLanguageLookupFieldSQL("name"));
        assertEquals("DescrEn", Translator.getLanguageLookupFieldJava());
    }

    @Test
    void missingLabelsAndTheCache() throws Exception {
        Translator.setEnglish();
        // Without a handler a missing key comes back as itself.
        assertEquals("no_such_label", Translator.getString("no_such_label"));
        BaseStringsProvider.setMissingLabelHandler(key -> "[" + key + "]");
        assertEquals("[other_label]", Translator.getString("other_label"));

        assertEquals("Save", Translator.getString("save"));
        TestDb.execute(TestDb.ORACLE_URL, "update label_dictionary set descr_en = 'Store' where rec_key = 'save'");
        // Still the old text after the table changed, because the value stays cached until
        // Translator.reset().
        assertEquals("Save", Translator.getString("save"));
        Translator.reset();
        assertEquals("Store", Translator.getString("save"));
    }

    @Test
    void requestedLabelsAreTrackedWhenAsked() {
        BaseStringsProvider.setTrackLabels(true);
        Translator.setEnglish();
        Translator.getString("save");
        Translator.getString("hello");
        Translator.getString("save");
        // Each label is listed once, in the order first asked, though 'save' was requested twice.
        assertEquals(Arrays.asList("save", "hello"), BaseStringsProvider.getRequestedLabels());

        BaseStringsProvider.setTrackLabels(false);
        // Turning tracking off drops the list, so it reads as null.
        assertNull(BaseStringsProvider.getRequestedLabels());
        assertFalse(BaseStringsProvider.isTrackLabels());
    }

    @Test
    void plainLanguageStringsHandKeysBack() {
        Translator.setLangStrings(new PlainLanguageStrings());
        assertEquals("save", Translator.getString("save"));
        assertEquals("save", Translator.getStringForLanguage("save", "en"));
        // With no provider at all, keys still come back unchanged and the language is English.
        Translator.setLangStrings(null);
        assertEquals("save", Translator.getString("save"));
        assertTrue(Translator.isEnglish());
    }
}
