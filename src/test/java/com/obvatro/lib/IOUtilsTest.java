/*
 * Checks that IOUtils reads and writes text in named character sets. It covers decoding a stream,
 * writing, appending and reading files in a temporary folder, and reading classpath resources.
 */
package com.obvatro.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilsTest {

    @Test
    void streamToStrDecodesUtf8AcrossReads() throws Exception {
        StringBuilder text = new StringBuilder();
        // Greek letters take two bytes each in UTF-8, and 300 repetitions push the data past the
        // 2000 bytes that the next assertion requires.
        for (int i = 0; i < 300; i++) {
            text.append("αβγ-").append(i).append(' ');
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        assertTrue(bytes.length > 2000);

        assertEquals(text.toString(), IOUtils.streamToStr(new ByteArrayInputStream(bytes)));
    }

    @Test
    void filesAndResourcesToStringsAndBack(@TempDir Path dir) throws Exception {
        String greek = dir.resolve("greek.txt").toString();
        IOUtils.writeFile(greek, "Καλημέρα", "8859_7");
        IOUtils.appendToFile(greek, " κόσμε", "8859_7");
        // ISO 8859-7 stores each Greek letter in one byte, so 8 letters, a space and 5 appended
        // letters make 14 bytes, which shows the append used the same charset.
        assertEquals(14, new File(greek).length());
        assertEquals("Καλημέρα κόσμε", IOUtils.fileToStr(new File(greek), IOUtils.CHAR_SET_8859_7));

        String utf8 = dir.resolve("utf8.txt").toString();
        IOUtils.writeFile(utf8, new StringBuffer("Ωμέγα"), IOUtils.CHAR_UTF8);
        assertEquals("Ωμέγα", IOUtils.fileToStr(new File(utf8), IOUtils.CHAR_UTF8));
        // a full disk: the write error reaches the caller
        assertThrows(RuntimeException.class, () -> IOUtils.writeFile("/dev/full", "Ωμέγα"));

        assertTrue(IOUtils.resourceToStr("nufModel.properties").startsWith("allowSetAuditFields=true"));
        // Read without a charset, the resource is expected to give the same text as with UTF-8.
        assertEquals(IOUtils.resourceToStr("nufModel.properties"), IOUtils.resourceToStr("nufModel.properties", "UTF-8"));
        // A resource that is not on the classpath is reported with a RuntimeException.
        assertThrows(RuntimeException.class, () -> IOUtils.resourceToStr("missing.txt"));
    }
}
