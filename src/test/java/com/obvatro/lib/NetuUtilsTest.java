/*
 * Exercises static helpers in NetuUtils: rounding, date parsing and formatting with the configured
 * patterns, number formats that follow the Translator language, and null-tolerant conversions. It
 * also covers text cleanup, class instantiation by name, jar manifest versions and classpath
 * properties. The locale test installs language strings on the shared Translator and removes them
 * in finally, so other tests are unaffected.
 */
package com.obvatro.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.text.PlainLanguageStrings;
import com.obvatro.lib.text.Translator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class NetuUtilsTest {

    @Test
    void roundsHalfUpAndHalfDown() {
        // Rounding 2.675 to two places gives 2.68 with roundUp and 2.67 with round; likewise 2.5
        // becomes 3 and 2.
        assertEquals(2.68, NetuUtils.roundUp(2.675, 2));
        assertEquals(3, NetuUtils.roundUp(2.5));
        assertEquals(2, NetuUtils.round(2.5));
        assertEquals(2.67, NetuUtils.round(2.675, 2));
        // A null Double rounds to 0 rather than throwing.
        assertEquals(0d, NetuUtils.round((Double) null, 2));
    }

    @Test
    void parsesAndFormatsWithTheSystemConfigurationPatterns() {
        // Dates use a day/month/year pattern with midnight implied.
        Date date = NetuUtils.parseDate("17/12/2026");
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17).getTime(), date);
        assertEquals("17/12/2026", NetuUtils.formatDate(date));
        assertEquals("17/12/2026 00:00", NetuUtils.formatDateTime(date));
        // parseDateTime also accepts a date with no time and gives midnight.
        assertEquals(date, NetuUtils.parseDateTime("17/12/2026"));
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 9, 15).getTime(),
                NetuUtils.parseDateTime("17/12/2026 09:15"));
        // A time on its own is placed on today's date, so the expected text is built from the
        // current date.
        assertEquals(NetuUtils.formatDate(new Date()) + " 09:15", NetuUtils.formatDateTime(NetuUtils.parseDateTime("09:15")));
        assertEquals("09:15", NetuUtils.formatTime(NetuUtils.parseTime("09:15")));
        // The strict parser throws, while parseDateSafe returns null for the same text.
        assertThrows(IllegalStateException.class, () -> NetuUtils.parseDateTime("not a date"));
        assertNull(NetuUtils.parseDateSafe("not a date"));
        assertTrue(NetuUtils.isDate("01/02/2000"));
    }

    @Test
    void numbersFollowTheTranslatorLocale() {
        try {
            Translator.setLangStrings(new PlainLanguageStrings());
            Translator.setEnglish();
            // English groups with commas and uses a dot for decimals; Greek swaps them, so 1234.5
            // becomes "1.234,50".
            assertEquals("1,234.50", NetuUtils.formatDoubleWithGrouping(1234.5, 2));
            assertEquals(1234.5, NetuUtils.parseDouble("1,234.5"));
            Translator.setGreek();
            assertEquals("1.234,50", NetuUtils.formatDoubleWithGrouping(1234.5, 2));
            // 1234.5678 to three places rounds to "1234,568" with no grouping, and formatInteger
            // pads 42 to four digits.
            assertEquals("1234,568", NetuUtils.formatDouble(1234.5678, 3));
            assertEquals("0042", NetuUtils.formatInteger(42, 4));
            assertThrows(RuntimeException.class, () -> NetuUtils.parseDouble("abc"));
        } finally {
            Translator.setLangStrings(null);
        }
    }

    @Test
    void nullSafeConversionsAcceptNumbersAndText() {
        // lngNull accepts a Long, an Integer or numeric text, and falls back to 0 for text that is
        // not a number.
        assertEquals(5L, NetuUtils.lngNull(Long.valueOf(5)));
        assertEquals(7L, NetuUtils.lngNull(Integer.valueOf(7)));
        assertEquals(8L, NetuUtils.lngNull("8"));
        assertEquals(0L, NetuUtils.lngNull("x"));
        assertEquals(5, NetuUtils.intNull2(5L));
        // intNull returns null for "1.5" because it is not an integer, while dblNull parses it.
        assertNull(NetuUtils.intNull("1.5"));
        assertEquals(1.5, NetuUtils.dblNull("1.5"));
        assertEquals("", NetuUtils.strNull(null));
        // parseInt does not trim, so a leading space gives null.
        assertNull(NetuUtils.parseInt(" 5"));
        assertEquals(Long.valueOf(12), NetuUtils.parseLong("12"));
    }

    @Test
    void textHelpers() {
        // Accents are stripped from Greek and Latin letters alike.
        assertEquals("Καλημερα cafe", NetuUtils.removeAccentsString("Καλημέρα café"));
        assertEquals("a b", NetuUtils.normalizeString("  a b\n"));
        // CR and LF each become a space, so "a\r\nb" yields two spaces between the letters.
        assertEquals("a  b", NetuUtils.cleanExceptionMessage("a\r\nb"));
        assertTrue(NetuUtils.isEnglishOnly("plain text, 1."));
    }

    @Test
    void classesJarsAndProperties() {
        assertTrue(NetuUtils.InstantiateClass("java.util.ArrayList") instanceof ArrayList);
        assertThrows(IllegalStateException.class, () -> NetuUtils.InstantiateClass("no.such.Class"));
        // Reads the version from the manifest of the jar holding the class; NetuUtils itself gets
        // the fixed fallback text.
        assertEquals("2.6", NetuUtils.getJarVersionFromManifest(org.apache.commons.lang.StringUtils.class));
        assertEquals("cant-get-version", NetuUtils.getJarVersionFromManifest(NetuUtils.class));
        // Properties are loaded from the classpath, and a missing resource throws
        // IllegalStateException.
        assertEquals("true", NetuUtils.getProperties("nufModel.properties").getProperty("allowSetAuditFields"));
        assertThrows(IllegalStateException.class, () -> NetuUtils.getProperties("missing.properties"));
    }
}
