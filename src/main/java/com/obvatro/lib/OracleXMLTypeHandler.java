/*
 * Turns XML text into an Oracle XMLType. A generic JDBC connection is unwrapped to
 * OracleConnection, the text becomes UTF-8 bytes, and XMLType.createXML reads them from a stream
 * that is closed afterwards.
 */
package com.obvatro.lib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.xdb.XMLType;

public final class OracleXMLTypeHandler {

    public static XMLType getXMLType(Connection aconn, String xmlText) throws Exception {
        OracleConnection oraConn = null;

        if (aconn.isWrapperFor(OracleConnection.class)) {
            oraConn = aconn.unwrap(OracleConnection.class);

        }

        // oraConn is declared as OracleConnection, so this calls the other overload rather than
        // itself; it is still null when the connection does not wrap an Oracle connection.
        return getXMLType(oraConn, xmlText);

    }

    public static XMLType getXMLType(OracleConnection oraConn, String xmlText) throws SQLException, IOException {

        InputStream is = null;


        try {
            // Encoded as UTF-8, the parser's default for XML text without an encoding declaration.
            byte[] byteBuffer = xmlText.getBytes("UTF-8");
            is = new ByteArrayInputStream(byteBuffer);
            return XMLType.createXML(oraConn, is);
        } finally {
            if (is != null) {
                is.close();
            }
        }

    }

    /*
     * Private constructor.
     */
    private OracleXMLTypeHandler() {
    }

}
