package com.obvatro.lib.Model;

/**
 * Raised on save when the duplicate check finds the record already stored.
 */
public class MODuplicateRecordException extends MOTranslatedValidationException {
    private static final long serialVersionUID = 1L;

    public static final String LABEL_DUPLICATE_RECORD = "duplicate_record";

    public MODuplicateRecordException() {
        super(LABEL_DUPLICATE_RECORD);
    }
}
