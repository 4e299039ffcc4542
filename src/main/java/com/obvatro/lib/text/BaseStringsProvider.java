/*
 * Shared base for translation providers: the locale is kept per thread in a static ThreadLocal, so
 * every provider instance on a thread sees the same locale, defaulting to Translator.LOCALE_GREEK.
 * The formatting overloads fetch text through the subclass's getString and fill it with
 * MessageFormat. Label tracking and the missing-label handler are static and global across
 * threads; addRequestedLabel records keys per thread, and DBLanguageStrings calls it on each
 * non-blank lookup while tracking is on.
 */
package com.obvatro.lib.text;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseStringsProvider implements ITranslator {
    protected static boolean                  trackLabels          = false;
    protected static IMissingLabelHandler     missingLabelHandler  = null;
    private static ThreadLocal<Locale>        current              = new ThreadLocal<Locale>();
    /**
     * Created lazily on the first recorded label and stays null until then.
     */
    private static ThreadLocal<ArrayList<String>> requestedLabels= null;

    protected BaseStringsProvider() {

    }

    @Override
    public String getLang() {
        // Upper-cases the language of the thread's locale, e.g. "EL" for the Greek default.
        return getLocale().getLanguage().toUpperCase();
    }

    @Override
    public void setLang(String lang) {
        this.setLocale(new Locale(lang));
        if (BaseStringsProvider.trackLabels && BaseStringsProvider.requestedLabels != null) {
            // With tracking on, the labels collected so far on this thread are dropped.
            BaseStringsProvider.requestedLabels.remove();
        }
    }

    @Override
    public String getStringFormatted(String sKey, Object param) {
        return this.getStringFormatted(sKey, new Object[] { param });
    }

    @Override
    public String getStringFormatted(String sKey, Object param, Object param1) {
        return this.getStringFormatted(sKey, new Object[] { param, param1 });
    }

    @Override
    public String getStringFormatted(String sKey, Object[] params) {
        // A null text from getString stays null rather than being formatted; e.g. pattern "{0} of
        // {1}" with 3 and 10 gives "3 of 10".
        String tmp = this.getString(sKey);
        if (tmp != null) {
            tmp = MessageFormat.format(tmp, params);
        }
        return tmp;
    }

    @Override
    public Locale getLocale() {

        // A thread with no locale yet is given the Greek locale on first read, so this never
        // returns null.
        if (BaseStringsProvider.current.get() == null) {
            setLocale(Translator.LOCALE_GREEK);
        }
        return BaseStringsProvider.current.get();
    }

    @Override
    public void setLocale(Locale newLocale) {
        BaseStringsProvider.current.set(newLocale);
    }

    public static void setMissingLabelHandler(IMissingLabelHandler inMissingLabelHandler) {
        BaseStringsProvider.missingLabelHandler = inMissingLabelHandler;
    }

    public static IMissingLabelHandler getMissingLabelHandler() {
        return BaseStringsProvider.missingLabelHandler;
    }

    protected static void addRequestedLabel(String label) {
        if (BaseStringsProvider.requestedLabels == null) {
            BaseStringsProvider.requestedLabels = new ThreadLocal<ArrayList<String>>();
        }
        if (BaseStringsProvider.requestedLabels.get() == null) {
            BaseStringsProvider.requestedLabels.set(new ArrayList<String>());
        }
        // Keeps the list free of duplicates by a linear contains check before adding.
        if (BaseStringsProvider.requestedLabels.get().contains(label)) {
            return;
        }
        BaseStringsProvider.requestedLabels.get().add(label);
    }

    /**
     * @param intrackLabels
     *            the trackLabels to set
     */
    public static void setTrackLabels(boolean intrackLabels) {
        BaseStringsProvider.trackLabels = intrackLabels;
    }

    /**
     * @return the trackLabels
     */
    public static boolean isTrackLabels() {
        return BaseStringsProvider.trackLabels;
    }

    /**
     * Returns null when tracking is off or this thread has recorded nothing; otherwise the calling
     * thread's live list, not a copy.
     */
    public static ArrayList<String> getRequestedLabels() {
        if (!BaseStringsProvider.trackLabels) {
            return null;
        }
        if (BaseStringsProvider.requestedLabels == null) {
            return null;
        }
        return BaseStringsProvider.requestedLabels.get();
    }
}
