/*
 * Supplies fallback text for a key with no stored label.
 */
package com.obvatro.lib.text;

public interface IMissingLabelHandler {
    public String getMissingLabel(String key);
}
