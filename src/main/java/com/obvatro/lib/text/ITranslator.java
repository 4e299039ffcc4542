/*
 * Contract that Translator delegates to: text by key in the current or a given language, parameter
 * formatting, locale and language access, and cache reset.
 */
package com.obvatro.lib.text;

import java.util.Locale;

public interface ITranslator {
    public String getString(String sKey);

    public String getStringForLanguage(String sKey, String langCode);

    public void reset();

    public String getStringFormatted(String sKey, Object param);

    public String getStringFormatted(String sKey, Object param, Object param1);

    public String getStringFormatted(String sKey, Object[] params);

    public Locale getLocale();

    public void setLocale(Locale newLocale);

    public String getLang();

    public void setLang(String lang);

}
