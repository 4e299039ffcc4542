/*
 * Static front end to one global ITranslator set through setLangStrings; lookups fall back to the
 * key when no provider is set or the text is blank. Language checks treat every language that is
 * not "en" as Greek, and the field-name helpers use that choice to build per-language database and
 * Java property names. Language and locale changes go to the provider, which for
 * BaseStringsProvider subclasses affects only the calling thread.
 */
package com.obvatro.lib.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public final class Translator {

    private static final Logger logger = Logger.getLogger(Translator.class.getName());

    // DATABASE FIELDS

    public static final String  FIELD_DESCR_GR          = "Descr_Gr";
    /**
     * Together with FIELD_DESCR_GR, these are the column names that DBLanguageStrings maps
     * language codes to.
     */
    public static final String  FIELD_DESCR_EN          = "Descr_En";

    /**
     * Property-name forms of the description fields, returned by getLanguageLookupFieldJava().
     */
    public static final String  FIELD_LANG_GREEK_JAVA   = "DescrGr";
    public static final String  FIELD_LANG_ENGLISH_JAVA = "DescrEn";

    // LANGUAGES AND LOCALES

    public static final String  LANG_ENGLISH            = "en";
    public static final String  LANG_ENGLISH_UK         = "uk";
    public static final String  LANG_GREEK              = "el";
    public static final String  LANG_GREEK_GR           = "gr";

    private static final String COUNTRY_GR              = "GR";

    public static final Locale  LOCALE_ENGLISH          = Locale.UK;
    public static final Locale  LOCALE_TURKISH          = new Locale(LANG_GREEK, COUNTRY_GR);
    public static final Locale  LOCALE_GREEK            = new Locale(LANG_GREEK, COUNTRY_GR);

    /**
     * A single provider shared by all threads; it stays null until setLangStrings is called.
     */
    private static ITranslator  langStrings             = null;

    private static final String LANG_SUFFIX_GREEK       = "Gr";
    private static final String LANG_SUFFIX_ENGLISH     = "En";

    private static final String _GR                     = "_GR";
    private static final String _EN                     = "_EN";

    public   static boolean isEnglish() {
        // default english...    
        if (langStrings == null) {
            return true;
        }
        String syslang = langStrings.getLang();
        
        // getLang may return upper case, so the comparison ignores case; e.g. "EN" matches.
        return LANG_ENGLISH.equalsIgnoreCase(syslang);
     }

    public   static boolean isGreek() {
        // Any non-English language, not only Greek, makes this true.
        return !isEnglish();
    }

    public  static String getString(String sKey) {
        if (langStrings == null ) {
            Translator.logger.log(Level.INFO, "WARNING: ITranslator not specified.");
            return sKey;
        }
        String ret = Translator.langStrings.getString(sKey);
        // A blank provider result falls back to the key itself.
        if (StringUtils.isBlank(ret)) {
            ret = sKey;
        }
        return ret;
    }

    public static String getStringForLanguage(String sKey, String langCode) {
        
        if (langStrings == null ) {
            Translator.logger.log(Level.INFO, "WARNING: ITranslator not specified.");
            return sKey;
        }
        String ret = Translator.langStrings.getStringForLanguage(sKey, langCode);
        if (StringUtils.isBlank(ret)) {
            ret = sKey;
        }
        return ret;
    }
    
    

    public  static String getString(String skey, String param1) {

        // Formats the translated text, not the key; e.g. a text "Total: {0}" with "5" gives
        // "Total: 5".
        return MessageFormat.format(Translator.getString(skey), param1);
    }

    public  static String getString(String skey, String param1, String param2) {

        return MessageFormat.format(Translator.getString(skey), param1, param2);
    }

    public  static String getString(String sKey, Object[] replacements) {
        return MessageFormat.format(Translator.getString(sKey), replacements);
    }

    public  static void reset() {
        // Call only after setLangStrings, since the provider is used directly.
        Translator.langStrings.reset();
    }

    public  static Locale getLocale() {
        if (langStrings != null) {
            if (langStrings.getLocale() != null) {
                return langStrings.getLocale();
            }
        }
        // Returns the JVM default locale when no provider is set or the provider has no locale.
        return Locale.getDefault();
    }

    public  static void setLocale(Locale loc) {

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting Locale to:{0}", loc.toString());
        }
        // As with reset, call this only after setLangStrings.
        Translator.langStrings.setLocale(loc);
    }

    public  static void setLangStrings(ITranslator inlangStrings) {
        
        if (logger.isLoggable(Level.FINE)) {
            if (inlangStrings != null) {
                logger.log(Level.FINE, "Setting Translator to:{0}", inlangStrings.getClass().getName());
            } else {
                logger.log(Level.FINE, "Setting Translator to null");
            }
        }

        Translator.langStrings = inlangStrings;
    }

    public  static ITranslator getLangStrings() {
        return Translator.langStrings;
    }

    /**
     * Appends an upper-case suffix, e.g. "NAME" gives "NAME_GR" unless the language is English.
     */
    public  static String getLanguageLookupFieldSQL(String fieldname) {
        if (Translator.isGreek()) {
            return fieldname + Translator._GR;
        }
        return fieldname + Translator._EN;
    }

    public  static String getLanguageLookupFieldSQL() {

        if (Translator.isGreek()) {
            // Returns upper-cased column names, e.g. "DESCR_GR" or "DESCR_EN".
            return Translator.FIELD_DESCR_GR.toUpperCase();
        }
        return Translator.FIELD_DESCR_EN.toUpperCase();
    }

    public  static String getLanguageLookupFieldJava() {
        String attr;
        if (Translator.isEnglish()) {
            attr = Translator.FIELD_LANG_ENGLISH_JAVA;
        } else {
            attr = Translator.FIELD_LANG_GREEK_JAVA;
        }
        return attr;
    }

    public  static String getLanguageSuffix() {
        String attr = Translator.LANG_SUFFIX_GREEK;
        if (Translator.isEnglish()) {
            attr = Translator.LANG_SUFFIX_ENGLISH;
        }
        return attr;
    }

    /**
     * Uses a mixed-case suffix for property names, e.g. "price" gives "priceGr" unless the
     * language is English.
     */
    public  static String getLanguageLookupFieldJava(String fieldname) {
        if (isGreek()) {
            return fieldname + Translator.LANG_SUFFIX_GREEK;
        }

        return fieldname + Translator.LANG_SUFFIX_ENGLISH;
    }


    /**
     * @return the current language code in upper case, or null if no translator is set
     */
    public  static String getLanguage() {

        if (langStrings == null ) {
            return null;
        }
        return langStrings.getLang().toUpperCase();
    }

    public  static void setEnglish() {
        if (langStrings == null ) {
            return;
        }
        // For BaseStringsProvider subclasses this replaces only the calling thread's locale.
        langStrings.setLang(LANG_ENGLISH);
        return;
    }

    public  static void setGreek() {
        if (langStrings == null ) {
            return;
        }
        langStrings.setLang(LANG_GREEK);
        return;
    }

    public  static String getLanguageLookupField(String lang) {
        String attr;
        // Only "en", in any case, selects the English column; every other value, including null,
        // gives Descr_Gr.
        if (LANG_ENGLISH.equalsIgnoreCase(lang)) {
            attr = Translator.FIELD_DESCR_EN;
        } else {
            attr = Translator.FIELD_DESCR_GR;
        }
        return attr;
    }


    public  static String getLanguageLookupField() {
        if (langStrings == null ) {
            return null;
        }
        // getLang returns upper case such as "EN", which the case-insensitive check accepts.
        return getLanguageLookupField(langStrings.getLang());
    }
    

}
