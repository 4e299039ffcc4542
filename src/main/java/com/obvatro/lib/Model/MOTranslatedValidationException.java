package com.obvatro.lib.Model;

import com.obvatro.lib.text.Translator;

/**
 * A validation error whose message is the translation of a label key.
 */
public class MOTranslatedValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MOTranslatedValidationException(String labelKey) {
        super(Translator.getString(labelKey));
    }
}
