package com.obvatro.lib.Model;

import org.w3c.dom.Document;

/**
 * Gives its content as an XML document.
 */
public interface IXMLEnabled {

    public Document getDOMDocument() throws Exception;
}
