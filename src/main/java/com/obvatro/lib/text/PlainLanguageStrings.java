/*
 * Provider that returns every key unchanged in any language and has no cache for reset to clear.
 */
package com.obvatro.lib.text;

public class PlainLanguageStrings extends BaseStringsProvider {
    @Override
    public String getString(String sKey) {

        return sKey;

    }

    @Override
    public String getStringForLanguage(String sKey, String langCode) {

        return sKey;

    }

    @Override
    public void reset() {

    }

}
