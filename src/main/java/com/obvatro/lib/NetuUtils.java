/*
 * Static helpers for rounding, lenient conversion of objects and strings to numbers, and date and
 * time parsing and formatting with the patterns held by SystemConfiguration. They also cover
 * locale-aware number formatting with the locale taken from Translator, accent stripping through a
 * Unicode normalizer found by reflection, reading a jar's manifest version, and loading classpath
 * properties. Most formatting overloads build a pattern or default a null value, then end in one
 * of three final methods: formatDate(Date, String), formatDouble(double, String) or
 * formatInteger(int, String). No mutable state is shared. The nested InitStripAccents holder
 * resolves the normalizer once, on first use.
 */
package com.obvatro.lib;

import com.obvatro.lib.text.Translator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public final class NetuUtils {

    private static final Logger logger = Logger.getLogger(NetuUtils.class
            .getName());
    /**
     * Fallback pattern giving two fixed decimals, used by formatDouble(double) and whenever a
     * caller passes a blank pattern.
     */
    private static final String STR_DECIMAL_FMT_2_PLACES = "0.00";
    private static final String MIDNIGHT = " 00:00";
    private static final String SPACE = " ";
    static public final String EMPTY_STRING = "";
    private static final String LINE_FEED = "\n";
    private static final String CARRIAGE_RETURN = "\r";

    private NetuUtils() {
    }

    /**
     * The double goes through String.valueOf, so BigDecimal starts from its shortest decimal text
     * rather than its exact binary value. With HALF_UP, roundUp(2.675, 2) gives 2.68, whereas new
     * BigDecimal(2.675) would start just below 2.675 and give 2.67.
     */
    public static double roundUp(double d, int decimalPlaces) {
        BigDecimal bd = new BigDecimal(String.valueOf(d));
        bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Rounds to a whole number with halves going away from zero, so 2.5 gives 3 and -2.5 gives -3.
     */
    public static Integer roundUp(Double d) {
        BigDecimal bd = new BigDecimal(String.valueOf(d));
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.intValue();
    }

    public static Integer roundUp(double d) {
        BigDecimal bd = new BigDecimal(String.valueOf(d));
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.intValue();
    }

    /**
     * HALF_DOWN rounds exact halves toward zero: 2.5 gives 2 while 2.6 gives 3, unlike roundUp.
     */
    public static Integer round(double d) {
        BigDecimal bd = new BigDecimal(String.valueOf(d));
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_DOWN);
        return bd.intValue();
    }

    /**
     * round(2.345, 2) gives 2.34 here where roundUp gives 2.35; the string step keeps 2.345 exact
     * before the rounding decides.
     */
    public static double round(double d, int decimalPlaces) {
        BigDecimal bd = new BigDecimal(String.valueOf(d));
        bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_DOWN);
        return bd.doubleValue();
    }

    public static double round(Double d, int decimalPlaces) {
        // A null value yields 0.0 instead of an exception.
        if (d == null) {
            return 0d;
        }
        BigDecimal bd = new BigDecimal(String.valueOf(d.doubleValue()));
        bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_DOWN);
        return bd.doubleValue();
    }

    public static double roundUp(Double d, int decimalPlaces) {
        // Null yields 0.0, matching round(Double, int).
        if (d == null) {
            return 0d;
        }
        BigDecimal bd = new BigDecimal(String.valueOf(d.doubleValue()));
        bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Only a String or null may be passed: null becomes the empty string, and any other type fails
     * the cast with ClassCastException.
     */
    public static String strNull(Object v) {
        if (v == null) {
            return EMPTY_STRING;
        }
        return (String) v;
    }

    /**
     * Converts through toString, so a String, Integer or Long all work. Null, non-numeric text,
     * decimals such as "1.5" and values outside int range all yield 0, so 0 cannot be told apart
     * from a failure.
     */
    public static int intNull2(Object v) {
        int tmp = 0;
        if (v != null) {
            try {
                String stmp = v.toString();
                tmp = Integer.parseInt(stmp);

            } catch (Exception e) {
            }
        }
        return tmp;
    }

    /**
     * Works like intNull2 but yields null rather than 0 when the value is null or does not parse,
     * so callers can tell a missing value from zero.
     */
    public static Integer intNull(Object v) {
        Integer tmp = null;
        if (v != null) {
            try {
                String stmp = v.toString();
                tmp = Integer.valueOf(stmp);

            } catch (Exception e) {
            }
        }
        return tmp;
    }

    /**
     * Double.valueOf ignores the locale and trims surrounding whitespace, so " 1.5 " parses but
     * "1,5" yields null.
     */
    public static Double dblNull(Object v) {
        Double tmp = null;
        if (v != null) {
            try {
                String stmp = v.toString();
                tmp = Double.valueOf(stmp);

            } catch (Exception e) {
            }
        }
        return tmp;
    }

    public static long lngNull(Object v) {

        long tmp = 0;
        if (v != null) {
            try {
                String stmp = v.toString();
                tmp = Long.parseLong(stmp);

            } catch (Exception e) {
            }
        }
        return tmp;
    }

    /**
     * Accepts three shapes: full date-time text; date-only text as long as the DEFAULT_DATE_FORMAT
     * pattern, which gets midnight appended; and five-character text such as "14:30", which gets
     * today's date prepended through formatDate. Null or empty input returns null. Any parse
     * failure becomes an IllegalStateException naming the adjusted input and the pattern.
     */
    public static Date parseDateTime(String sTime) {
        Date ret = null;
        if (sTime != null && !sTime.equals(EMPTY_STRING)) {
            try {

                // The match is by length only, so any input exactly as long as the date pattern is
                // treated as a date.
                if (sTime.length() == SystemConfiguration.DEFAULT_DATE_FORMAT
                        .length()) {
                    sTime += MIDNIGHT;
                }

                // If the first branch fired, the string is now at least six characters long, so
                // the two adjustments never both apply.
                if (sTime.length() == 5) {
                    sTime = formatDate(new Date()) + SPACE + sTime;
                }
                // A new SimpleDateFormat is made on each call because its instances are not
                // thread-safe and these static methods may be called concurrently.
                DateFormat df = new SimpleDateFormat(
                        SystemConfiguration.DEFAULT_DATE_TIME_FORMAT());

                ret = df.parse(sTime);
            } catch (Exception e) {
                throw new IllegalStateException("Failed To Parse string \""
                        + sTime + "\" to date using format: \""
                        + SystemConfiguration.DEFAULT_DATE_TIME_FORMAT()
                        + "\"", e);
            }
        }
        return ret;
    }

    /**
     * Parses with DEFAULT_TIME_FORMAT only. Null or empty input yields null, and a failure is
     * rethrown carrying only the parser's message.
     */
    public static Date parseTime(String sTime) {
        Date ret = null;
        if (sTime != null && !sTime.equals(EMPTY_STRING)) {
            try {
                DateFormat df = new SimpleDateFormat(
                        SystemConfiguration.DEFAULT_TIME_FORMAT);

                ret = df.parse(sTime);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
        return ret;
    }

    public static String formatDate(Date dt) {
        return NetuUtils.formatDate(dt,
                SystemConfiguration.DEFAULT_DATE_FORMAT);
    }

    public static String formatDateTime(Date dt) {

        return NetuUtils.formatDate(dt,
                SystemConfiguration.DEFAULT_DATE_TIME_FORMAT());
    }

    public static String formatDateTime(Date dt, String dtFormat) {
        return NetuUtils.formatDate(dt, dtFormat);
    }

    public static String formatTime(Date dt) {
        return NetuUtils.formatDate(dt,
                SystemConfiguration.DEFAULT_TIME_FORMAT);
    }

    public static String formatTime(Date dt, String sformat) {

        return NetuUtils.formatDate(dt, sformat);
    }

    /**
     * Common end point of every date and time formatting overload. A null date or an empty pattern
     * yields the empty string, a null pattern fails on the equals call, and an invalid pattern
     * surfaces as IllegalStateException.
     */
    public static String formatDate(Date dt, String format) {
        if (dt == null) {
            return EMPTY_STRING;
        }
        if (format.equals(EMPTY_STRING)) {
            return EMPTY_STRING;
        }

        try {
            DateFormat df = new SimpleDateFormat(format);
            return df.format(dt);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * DateFormat.parse reads from the start and may stop early, and SimpleDateFormat is lenient by
     * default. Text that merely begins with a date, or has out-of-range fields that roll over,
     * therefore still counts as a date.
     */
    public static boolean isDate(String sDate) {
        if (sDate == null || sDate.equals(EMPTY_STRING)) {
            return false;
        }
        try {
            DateFormat df = new SimpleDateFormat(
                    SystemConfiguration.DEFAULT_DATE_FORMAT);
            df.parse(sDate);
            return true;
        } catch (Exception e) {
            // A failure is an expected outcome here, so it is logged only at FINE.
            logger.log(Level.FINE, null, e);
            return false;

        }
    }

    /**
     * Parses the same way as parseDate, but any failure is swallowed and null returned, so null
     * means empty, missing or invalid.
     */
    public static Date parseDateSafe(String sDate) {
        Date ret = null;
        if (sDate != null && !sDate.equals(EMPTY_STRING)) {
            try {
                DateFormat df = new SimpleDateFormat(
                        SystemConfiguration.DEFAULT_DATE_FORMAT);

                ret = df.parse(sDate);
            } catch (Exception e) {
            }
        }
        return ret;

    }

    /**
     * Throws IllegalStateException on bad text, whereas parseDateSafe returns null.
     */
    public static Date parseDate(String sDate) {
        Date ret = null;
        if (sDate != null && !sDate.equals(EMPTY_STRING)) {
            try {
                DateFormat df = new SimpleDateFormat(
                        SystemConfiguration.DEFAULT_DATE_FORMAT);
                ret = df.parse(sDate);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
        return ret;

    }

    /**
     * Integer.valueOf rejects surrounding whitespace and a decimal point, so " 5" and "5.0" yield
     * null, as do null and empty input.
     */
    public static Integer parseInt(String sInt) {
        Integer ret = null;
        if (sInt != null && !sInt.equals(EMPTY_STRING)) {
            try {
                ret = Integer.valueOf(sInt);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

    public static boolean isInteger(String sinput) {
        return parseInt(sinput) != null;
    }

    /**
     * Blank input, including whitespace-only text, is skipped by isNotBlank; any other text that
     * is not a plain long yields null.
     */
    public static Long parseLong(String slong) {
        Long ret = null;
        if (StringUtils.isNotBlank(slong)) {
            try {
                ret = Long.valueOf(slong);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

    /**
     * Unboxes directly, so val must not be null; the overload taking a count of places maps null
     * to 0.
     */
    public static String formatDouble(Double val) {
        return formatDouble(val.doubleValue());
    }

    public static String formatDouble(double val) {
        return formatDouble(val, STR_DECIMAL_FMT_2_PLACES);
    }

    /**
     * Null is formatted as 0, giving "0.00" for two places.
     */
    public static String formatDouble(Double val, int decimalPlaces) {
        Double val1 = val;
        if (val1 == null) {
            val1 = new Double(0.0);
        }
        return formatDouble(val1.doubleValue(), decimalPlaces);
    }

    public static String formatDoubleWithGrouping(Double val, int decimalPlaces) {
        Double val1 = val;
        if (val1 == null) {
            val1 = new Double(0.0);
        }
        return formatDoubleWithGrouping(val1.doubleValue(), decimalPlaces);
    }

    /**
     * Builds a grouped pattern: two places give "#,##0.00", while zero or negative places give
     * "#,##0". 1234.5 then prints as 1,234.50 with the locale's separators.
     */
    public static String formatDoubleWithGrouping(double val, int decimalPlaces) {
        final String DOT = ".";
        final String ZERO = "0";
        final String FORMAT = "#,##0";
        StringBuilder format = new StringBuilder(FORMAT);
        for (int i = 0; i < decimalPlaces; i++) {
            if (i == 0) {
                format.append(DOT);
            }
            format.append(ZERO);
        }
        return formatDouble(val, format.toString());
    }

    /**
     * Same construction without grouping: three places give "0.000", so 3.14159 prints as 3.142.
     */
    public static String formatDouble(double val, int decimalPlaces) {
        final String DOT = ".";
        final String ZERO = "0";
        StringBuilder format = new StringBuilder(ZERO);
        for (int i = 0; i < decimalPlaces; i++) {
            if (i == 0) {
                format.append(DOT);
            }
            format.append(ZERO);
        }
        return formatDouble(val, format.toString());
    }

    /**
     * Parses with the locale first. Null or empty text parses to null, which the Double overload
     * turns into 0, so formatDouble("", 2) gives "0.00".
     */
    public static String formatDouble(String sDouble, int decimalPlaces) {
        return formatDouble(NetuUtils.parseDouble(sDouble), decimalPlaces);
    }

    /**
     * Final step of all double formatting. The locale comes from Translator and falls back to the
     * JVM default when it is null. The pattern is applied onto a DecimalFormat built for that
     * locale, so separators follow the locale. DecimalFormat rounds HALF_EVEN by default, so 0.125
     * with "0.00" prints 0.12, unlike round and roundUp.
     */
    public static String formatDouble(double val, String format) {
        Locale locale = Translator.getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        DecimalFormat nFormatter = (DecimalFormat) NumberFormat
                .getInstance(locale);
        String sformat = format;

        if (StringUtils.isBlank(sformat)) {
            sformat = STR_DECIMAL_FMT_2_PLACES;
        }
        nFormatter.applyPattern(sformat);
        return nFormatter.format(val);
    }

    /**
     * Parses with the Translator locale and has no default-locale fallback, unlike formatting, so
     * the decimal and grouping separators depend on that locale. NumberFormat.parse reads from the
     * start and ignores trailing text. Text that does not start with a number throws
     * RuntimeException; null or empty yields null.
     */
    public static Double parseDouble(String sDouble) {
        Double ret = null;
        if (sDouble != null && !sDouble.equals(EMPTY_STRING)) {
            Locale locale = Translator.getLocale();
            try {
                Number number = NumberFormat.getNumberInstance(locale).parse(
                        sDouble);
                ret = new Double(number.doubleValue());
            } catch (ParseException e) {
                throw new RuntimeException("Unable to parse a Double from string:" + sDouble);
            }
        }
        return ret;
    }

    /**
     * Return whether all characters in the given argument are plain English.
     * <p>
     * All visible characters (including spaces) are included.
     * </p>
     */
    public static boolean isEnglishOnly(String s) {
        /*
         * All characters which are considered word characters, decimal
         * digits, punctuation characters, and whitespace are included.
         */
        return s.matches("[\\s\\w\\p{Punct}]+");
    }

    /**
     * Returns a string that results from decomposing the input string and
     * removing the accents from this.
     *
     * @param input string to remove the accents from
     * @return string with the accents removed
     */
    @SuppressWarnings("deprecation")
    public static String removeAccentsString(String input) {
        if (input == null) {
            return null;
        }
        try {
            String result = null;
            // The first access to InitStripAccents runs its static initializer once, so the lookup
            // happens lazily and is shared by every later call. The sun normalizer is consulted
            // only when the java.text lookup failed.
            if (InitStripAccents.java6NormalizeMethod != null) {
                result = removeAccentsJava6(input);
            } else if (InitStripAccents.sunDecomposeMethod != null) {
                result = removeAccentsSUN(input);
            } else {
                // Neither normalizer was found, so the message carries both lookup errors.
                throw new UnsupportedOperationException(
                        "The stripAccents(CharSequence) method requires at least Java6, but got: "
                        + InitStripAccents.java6Exception + "; or a Sun JVM: " + InitStripAccents.sunException);
            }
            return result;
        } catch (IllegalArgumentException iae) {
            throw new RuntimeException("IllegalArgumentException occurred", iae);
        } catch (IllegalAccessException iae) {
            throw new RuntimeException("IllegalAccessException occurred", iae);
        } catch (InvocationTargetException ite) {
            throw new RuntimeException("InvocationTargetException occurred", ite);
        } catch (SecurityException se) {
            throw new RuntimeException("SecurityException occurred", se);
        }
    }

    /**
     * @deprecated Use
     * {@link org.apache.commons.lang.exception.ExceptionUtils#getStackTrace(java.lang.Throwable)}
     * instead.
     */
    @Deprecated
    public static String getStackTraceAsString(Throwable aThrowable) {
        return ExceptionUtils.getStackTrace(aThrowable);
    }

    /**
     * Integer counterpart of formatDouble(double, String): it uses the same locale fallback, and a
     * blank pattern becomes "0", so 1234 prints without grouping.
     */
    public static String formatInteger(int val, String format) {
        Locale locale = Translator.getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }

        DecimalFormat nFormatter = (DecimalFormat) NumberFormat
                .getInstance(locale);
        String sformat = format;

        if (StringUtils.isBlank(sformat)) {
            sformat = "0";
        }
        nFormatter.applyPattern(sformat);
        return nFormatter.format(val);
    }

    public static String formatInteger(Integer val, String format) {
        if (val == null) {
            // Null is formatted as 0.
            return formatInteger(0, format);
        }
        return formatInteger(val.intValue(), format);
    }

    public static String formatIntegerWithGrouping(int val) {
        final String FORMAT = "#,##0";
        return formatInteger(val, FORMAT);
    }

    public static String formatIntegerWithGrouping(Integer val) {
        final String FORMAT = "#,##0";
        if (val == null) {
            return formatInteger(0, FORMAT);
        }
        return formatInteger(val, FORMAT);
    }

    /**
     * Zero-pads to at least the given width: 3 digits build "000", so 7 prints as 007 and 1234
     * keeps all four digits. Zero is rejected. A negative count passes the check, builds an empty
     * pattern and ends up formatted with "0".
     */
    public static String formatInteger(int val, int digits) {

        if (digits == 0) {
            throw new IllegalArgumentException("digits must be a number > 0 ");
        }

        final String ZERO = "0";
        StringBuilder format = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            format.append(ZERO);
        }
        return formatInteger(val, format.toString());
    }

    public static String formatInteger(Integer val, int digits) {
        if (val == null) {
            return formatInteger(0, digits);
        }

        return formatInteger(val.intValue(), digits);
    }

    /**
     * Needs an accessible no-argument constructor; any failure, from class lookup to construction,
     * is wrapped in IllegalStateException naming the class.
     */
    public static Object InstantiateClass(String sClassname) {
        try {
            Class theClass = Class.forName(sClassname);
            return theClass.newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot Instantiate Class from string:" + sClassname, ex);
        }
    }

    /**
     * Locates the jar holding the class from the URL of its own .class resource, then reads
     * Implementation-Version from that jar's manifest; returns null when the attribute is absent.
     */
    public static String getJarVersionFromManifest(Class clas) {
        // getClassSimpleName keeps the $ of nested classes, which matches the .class file name,
        // and getResource resolves this relative name inside the class's package.
        String className = getClassSimpleName(clas);
        String classFileName = className + ".class";
        String pathToThisClass = clas.getResource(classFileName).toString();

        // A jar URL looks like jar:file:/lib/app.jar!/com/x/A.class. Cutting just after "!" gives
        // jar:file:/lib/app.jar!, to which the manifest path is appended.
        int mark = pathToThisClass.indexOf("!");
        String pathToManifest = EMPTY_STRING;

        if (mark == -1) {
            // Without "!", the text is kept up to and including ".jar" (mark + 4 characters). With
            // neither marker the class did not come from a jar, so no version can be read.
            mark = pathToThisClass.indexOf(".jar");
            if (mark == -1) {

                return "cant-get-version";
            } else {
                pathToManifest = pathToThisClass.substring(0, (mark + 4));
            }
        } else {
            pathToManifest = pathToThisClass.substring(0, (mark + 1));
        }
        pathToManifest += "/META-INF/MANIFEST.MF";
        String jarVersion;
        // try-with-resources closes the manifest stream; a read failure yields a fixed error text
        // instead of an exception.
        try (InputStream manifestStream = new URL(pathToManifest).openStream()) {
            Manifest manifest = new Manifest(manifestStream);
            Attributes attr = manifest.getMainAttributes();
            jarVersion = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

        } catch (IOException e) {
            jarVersion = "ERROR GETTING MENIFEST";

        }

        return jarVersion;
    }

    /**
     * Normalize a string for DB Storage. The transformations applied are the
     * following:
     * <ul>
     * <li>if NULL Then NULL
     * <li>trim (trim),
     * <li>remove (chomp) {@link StringUtils#chomp(String)},
     * <li>remove any accents (removeAccents)
     * </ul>
     *
     * @param comment
     * @return normalized string
     */
    public static String normalizeString(String comment) {
        // Null passes through. Otherwise the text is trimmed, chomped and stripped of accents, so
        // "  Café " becomes "Cafe".
        if (comment == null) {
            return null;
        }
        String ret = StringUtils.chomp(StringUtils.trim(comment));
        ret = removeAccentsString(ret);
        return ret;
    }

    /**
     * Cuts after the last dot: "a.b.C" gives "C", a name with no dot gives -1 + 1 = 0 and is
     * returned whole, and a nested class keeps the form "Outer$Inner".
     */
    public static String getClassSimpleName(Class klass) {
        String fullName = klass.getName();
        int pos = fullName.lastIndexOf(".");
        pos++;
        return fullName.substring(pos);

    }

    @SuppressWarnings("deprecation")
    private static String removeAccentsSUN(CharSequence text) throws IllegalAccessException, InvocationTargetException {
        String result;
        if (InitStripAccents.sunDecomposeMethod != null) {
            result = (String) InitStripAccents.sunDecomposeMethod.invoke(null, text,
                    Boolean.FALSE, 0);
            // Strip the combining diacritical marks left by the decomposition
            result = InitStripAccents.sunPattern.matcher(result).replaceAll(EMPTY_STRING);
        } else {
            throw new IllegalStateException("sun.text.Normalizer is not available",
                    InitStripAccents.sunException);
        }
        return result;
    }

    /**
     * NFD splits é into e plus a combining acute accent, and the shared pattern then deletes the
     * accent, leaving e.
     */
    private static String removeAccentsJava6(CharSequence text) throws IllegalAccessException, InvocationTargetException {
        String result;
        if (InitStripAccents.java6NormalizeMethod != null && InitStripAccents.java6NormalizerFormNFD != null) {
            result = (String) InitStripAccents.java6NormalizeMethod.invoke(null, text,
                    InitStripAccents.java6NormalizerFormNFD);
            result = InitStripAccents.java6Pattern.matcher(result).replaceAll(EMPTY_STRING);
        } else {
            throw new IllegalStateException("java.text.Normalizer is not available",
                    InitStripAccents.java6Exception);
        }
        return result;
    }

    /**
     * <p>
     * Lazily resolves, through reflection, the normalizer available on the
     * running JVM: java.text.Normalizer, or else sun.text.Normalizer.
     * </p>
     */
    private static class InitStripAccents {

        /**
         * Error raised while looking up sun.text.Normalizer, if any.
         */
        private static final Throwable sunException;
        /**
         * The sun.text.Normalizer decompose method, if available.
         */
        private static final Method sunDecomposeMethod;
        /**
         * <p>
         * DecomposeMethod Patterns
         * </p>
         */
        private static final Pattern sunPattern;
        /**
         * Error raised while looking up java.text.Normalizer, if any.
         */
        private static final Throwable java6Exception;
        /**
         * The java.text.Normalizer normalize method, if available.
         */
        private static final Method java6NormalizeMethod;
        /**
         * The java.text.Normalizer.Form.NFD value, if available.
         */
        private static final Object java6NormalizerFormNFD;
        /**
         * <p>
         * The same pattern object as for sun.text.Normalizer: matching
         * diacritics
         * </p>
         */
        private static final Pattern java6Pattern;


        static {
            // Both fields point to one compiled pattern that matches runs of combining diacritical
            // marks.
            java6Pattern = sunPattern = Pattern.compile(
                    "\\p{InCombiningDiacriticalMarks}+");
            Object _java6NormalizerFormNFD = null;
            Method _java6NormalizeMethod = null;
            Method _sunDecomposeMethod = null;
            Throwable _java6Exception = null;
            Throwable _sunException = null;
            try {
                // Classes are loaded by name through the context class loader, so this code
                // compiles and runs on JVMs that lack either normalizer.
                Class<?> normalizerFormClass = Thread.currentThread().getContextClassLoader()
                        .loadClass("java.text.Normalizer$Form");
                _java6NormalizerFormNFD = normalizerFormClass.getField("NFD").get(null);
                Class<?> normalizerClass = Thread.currentThread().getContextClassLoader()
                        .loadClass("java.text.Normalizer");
                _java6NormalizeMethod = normalizerClass.getMethod("normalize",
                        new Class<?>[]{CharSequence.class, normalizerFormClass});
            } catch (Exception e1) {
                // The sun normalizer is looked up only when the java.text lookup fails, so at most
                // one of the two methods ends up non-null.
                _java6Exception = e1;
                try {
                    Class<?> normalizerClass = Thread.currentThread().getContextClassLoader()
                            .loadClass("sun.text.Normalizer");
                    _sunDecomposeMethod = normalizerClass.getMethod("decompose", new Class<?>[]{
                                String.class, boolean.class, int.class});
                } catch (Exception e2) {
                    _sunException = e2;
                }
            }
            // Locals are used inside the try blocks and copied here once, because each static
            // final field must be assigned exactly once on every path.
            java6Exception = _java6Exception;
            java6NormalizerFormNFD = _java6NormalizerFormNFD;
            java6NormalizeMethod = _java6NormalizeMethod;
            sunException = _sunException;
            sunDecomposeMethod = _sunDecomposeMethod;

        }
    }

    /**
     * Retrieve the java properties from the classpath.
     *
     * @param propFileName java config file with the properties
     * @return properties found in the property file
     */
    public static Properties getProperties(String propFileName) {
        // Loaded through NetuUtils' class loader, so the name is a classpath path without a
        // leading slash, such as "nufModel.properties".
        Properties props = new Properties();
        InputStream inputStream = NetuUtils.class.getClassLoader().getResourceAsStream(propFileName);

        // A missing file is an error rather than an empty set of properties.
        if (inputStream == null) {
            throw new IllegalStateException("property file '"
                    + propFileName + "' not found in the classpath");
        }
        try {
            props.load(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            // The stream is handed to IOUtils.closeQuietly in finally, whether load succeeds or
            // fails.
            IOUtils.closeQuietly(inputStream);
        }

        return props;
    }

    /*
     * Replace the line breaks of an exception message with spaces.
     */
    public static String cleanExceptionMessage(String msg) {
        // Each line-break character becomes one space, so "a\r\nb" gives "a  b" with two spaces;
        // msg must not be null.
        return msg.replace(LINE_FEED, SPACE).replace(CARRIAGE_RETURN, SPACE);
    }

}
