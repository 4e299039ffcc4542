/*
 * Provider that reads label text from a database table, choosing the column by language and
 * caching hits per instance. The one-argument getString takes the thread's locale language; the
 * three-argument getString then checks the cache, queries through getLabelFromDatabase, falls back
 * to the global missing-label handler and finally to the key itself. The language-to-column
 * mappings and the SQL template are static, so they apply to every instance.
 */
package com.obvatro.lib.text;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.db.ConnectionPool;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class DBLanguageStrings extends BaseStringsProvider {
    /**
     * Maps a lower-case language code to a column name; starts with "en" to Descr_En and "el" to
     * Descr_Gr.
     */
    private static final HashMap<String, String> lookupfields                  = new HashMap<String, String>();

    static {
        DBLanguageStrings.lookupfields.put(Translator.LANG_ENGLISH.toLowerCase(), Translator.FIELD_DESCR_EN);
        DBLanguageStrings.lookupfields.put(Translator.LANG_GREEK.toLowerCase(), Translator.FIELD_DESCR_GR);
    }

    public static void setLanguageLookupField(String lang, String lookupField) {
        // The language is lower-cased so that getLabelFromDatabase finds it regardless of case.
        DBLanguageStrings.lookupfields.put(lang.toLowerCase(), lookupField);
    }

    /**
     * MessageFormat replaces {0} with the column name; :1 is the bind parameter for the key.
     */
    private static final String               SELECT_LANG_VAL_SQL              = "select t.{0} from label_dictionary t where t.rec_key=:1";

    private static String                     selectLangSQL                    = SELECT_LANG_VAL_SQL;

    
    public static boolean                     DEBUG                            = false;

    /**
     * Keyed by label key plus lower-case language code; only non-blank values are stored, so no
     * null ever reaches the map, which would reject it.
     */
    protected Map cachedStrings                         = new ConcurrentHashMap();

    @Override
    public void reset() {
        // Swaps in a fresh map instead of clearing the old one, dropping every cached label for
        // this instance.
        this.cachedStrings = new ConcurrentHashMap();
    }

    /**
     * @return the selectLangSQL
     */
    public static String getSelectLangSQL() {
        return DBLanguageStrings.selectLangSQL;
    }

    /**
     * @param sql
     *            the selectLangSQL to set
     */
    public static void setSelectLangSQL(String sql) {
        // The template is passed through MessageFormat, so any single quotes in it act as quoting
        // and any braces act as placeholders.
        DBLanguageStrings.selectLangSQL = sql;
    }

    public static String getLanguage(Locale loc) {
        return loc.getLanguage().toUpperCase();
    }

    public static String getLanguageLookupFieldJava() {
        return Translator.getLanguageLookupFieldJava();
    }

    public static String getLanguageLookupField(String lang) {
        return Translator.getLanguageLookupField(lang);
    }

    public static String getLanguageLookupField() {
        return Translator.getLanguageLookupField();

    }

    @Override
    public String getString(String sKey) {
        // English is used only if the locale or its language is null; otherwise the thread's
        // locale language applies, Greek by default.
        String langCode = Translator.LANG_ENGLISH;
        if (this.getLocale() != null) {
            if (this.getLocale().getLanguage() != null) {
                langCode = this.getLocale().getLanguage();
            }
        }

        return this.getString(sKey, langCode, true);
    }

    @Override
    public String getStringForLanguage(String key, String langCode) {
        return this.getString(key, langCode, true);
    }

    public String getString(String key, String langCode, boolean useCache) {
        // A blank key returns an empty string before any tracking, caching or query.
        if (StringUtils.isBlank(key)) {
            return "";
        }
        if (BaseStringsProvider.trackLabels) {
            BaseStringsProvider.addRequestedLabel(key);
        }
        // langCode must not be null; e.g. key "anal_ind" with "EN" gives the cache key
        // "anal_inden".
        String hashKey = key + langCode.toLowerCase();
        String ret = "";
        try {
            // With useCache false the lookup is skipped, but fresh results are still written to
            // the cache.
            if (useCache && this.cachedStrings.containsKey(hashKey)) {
                ret = (String) this.cachedStrings.get(hashKey);
            } else {
                ret = getLabelFromDatabase(key, langCode);
                if (StringUtils.isBlank(ret)) {
                    if (BaseStringsProvider.missingLabelHandler != null) {
                        ret = BaseStringsProvider.missingLabelHandler.getMissingLabel(key);
                        if (!StringUtils.isBlank(ret)) {
                            this.cachedStrings.put(hashKey, ret);
                        }
                    }
                    // When both the database and the handler yield nothing, the key is returned
                    // uncached, so each later request queries again.
                    if (StringUtils.isBlank(ret)) {
                        ret = key;
                    }
                } else {
                    this.cachedStrings.put(hashKey, ret);
                }

            }
            return ret;
        } catch (Exception e) {
            // Database errors and other checked errors reach the caller unchecked.
            throw new RuntimeException(e);
        }

    }


    public static String getLabelFromDatabase(String sKey, String langCode) throws Exception 
    {
        String ret = null;

        // Unknown languages use the Greek column; e.g. "fr" selects Descr_Gr.
        String attr = lookupfields.containsKey(langCode.toLowerCase()) ? lookupfields.get(langCode.toLowerCase()) : lookupfields.get(Translator.LANG_GREEK.toLowerCase());
  
        String vSQL = MessageFormat.format(selectLangSQL, attr);

        Connection conn = null;
        try
        {
            conn = ConnectionPool.getConn();
            // The key is lower-cased before being bound as the query parameter.
            ret = DBUtils.getSValue(conn, vSQL, sKey.toLowerCase());
        } 
        finally
        {
            // closeQuietly is called on every path, including a failed query.
            DBUtils.closeQuietly(conn);
        }

        return ret;
    }
    
    /**
     * Manual demo: enables tracking, installs this provider in Translator and prints one key under
     * the Greek and English thread locales and by explicit language code.
     */
    public static void main(String[] args) throws Exception
    {
        DBUtils.setupConnection("jdbc:oracle:thin:user/password@db.example:1521:orcl");

        System.err.println("isTrackLabels:" + DBLanguageStrings.isTrackLabels());
        DBLanguageStrings.setTrackLabels(true);
        System.err.println("isTrackLabels, after set:" + DBLanguageStrings.isTrackLabels());
        
        DBLanguageStrings t = new DBLanguageStrings();
        Translator.setLangStrings(t);
        Translator.setGreek();
        System.err.println("Default, greek locale:" + Translator.getString("anal_ind"));
        System.err.println("isTrackLabels, Instance:" + DBLanguageStrings.isTrackLabels());
        Translator.setEnglish();
        System.err.println("Default, english locale:" + Translator.getString("anal_ind"));
        System.err.println("English: " + Translator.getStringForLanguage("anal_ind","en"));
        System.err.println("Greek: " + Translator.getStringForLanguage("anal_ind","el"));

                                                                         
    }
 }
