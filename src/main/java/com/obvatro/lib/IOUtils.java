/*
 * Static helpers read files, classpath resources and streams into strings and write or append
 * strings to files, with quiet close helpers for cleanup paths. Readers decode with a given
 * charset, UTF-8, or the platform default, depending on the overload. Writers use the platform
 * default or a given charset, and a blank charset falls back to ISO-8859-7. Classpath lookups go
 * through the class loader of DBUtils, so resource names are loader-relative and take no leading
 * slash.
 */
package com.obvatro.lib;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class IOUtils {
     /**
      * Java's legacy alias for ISO-8859-7; writeFile uses it when the charset is blank.
      */
     public static final String CHAR_SET_8859_7 = "8859_7";
    public static final String CHAR_UTF8 = "UTF-8";

    
    /**
     * Null-tolerant close that drops IOException, so a close error in a finally block cannot mask
     * the primary failure.
     */
    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
    /**
     * Flush and close sit in separate try blocks so a failed flush still leads to a close; any
     * flush exception is dropped, and only IOException from close.
     */
    public static void closeQuietly(Writer out) {
        if (out != null) {
            try {
                out.flush();
                
            } catch (Exception x) {
                
            }
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    private IOUtils() {
        super();
    }

    public static String fileToStr(String filename) throws Exception  {
        File file = new File(filename);
        return (fileToStr(file));
    }
    
    /**
     * All bytes are collected before decoding, so a UTF-8 character split across two 1000-byte
     * reads still decodes correctly; the caller owns the stream and closes it.
     */
    public static String streamToStr(InputStream rd) throws Exception  {
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        byte[] buff = new byte[1000];
        
        int nread = rd.read(buff);
        while (nread != -1) {
            ret.write(buff, 0, nread);
            nread = rd.read(buff);
        }
        return (ret.toString(CHAR_UTF8));
    }
    
    /**
     * A missing resource fails Validate.notNull with IllegalArgumentException, unlike the
     * one-argument form, which throws RuntimeException.
     */
    public static String resourceToStr(String resourcePath, String charsetName) throws Exception  {
        InputStream fi = DBUtils.class.getClassLoader().getResourceAsStream(resourcePath);
        Validate.notNull(fi, "Can't get resource at: " + resourcePath);
        try {
            InputStreamReader ir = new InputStreamReader(fi, charsetName); 
            StringBuilder fileData = new StringBuilder(1000);
            BufferedReader reader = new BufferedReader(ir);
            int numRead = 0;
            char[] buf = new char[1024];
            while((numRead=reader.read(buf)) != -1){
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[1024];
            }
            // Closing the reader closes fi too; the finally covers paths where reading throws
            // before this line.
            reader.close();
            return (fileData.toString());
        } finally {
            closeQuietly(fi);
        }
    }
    
	/**
	 * Decodes as UTF-8 through streamToStr.
	 */
	public static String resourceToStr(String resourceFilename) throws Exception  {
		InputStream rd = null;
		try {
			rd = DBUtils.class.getClassLoader().getResourceAsStream(resourceFilename);
			if (rd == null) {
				throw new RuntimeException("Could not load Resource: " + resourceFilename);
			}
			return streamToStr(rd);
		} finally {
			closeQuietly(rd);
		}
	}

	/**
	 * The caller owns the returned stream and must close it.
	 */
	public static InputStream resourceToStream(String resourceFilename) {
		InputStream rd =  DBUtils.class.getClassLoader().getResourceAsStream(resourceFilename);
		if (rd == null) {
			throw new RuntimeException("Could not load Resource: " + resourceFilename);
		}
		return rd;
	}
    
    public static String fileToStr(File filePath, String charsetName) throws Exception  {
        Validate.notNull(filePath, "File path arg is null \"filePath\"");
        // Null paths, missing paths and directories are rejected with IllegalArgumentException
        // before anything is opened.
        Validate.isTrue(filePath.exists() && filePath.isFile(), "File path arg must exist and be a file {0}", filePath);
        
        FileInputStream fi = new FileInputStream(filePath);
        try {
            InputStreamReader ir = new InputStreamReader(fi, charsetName); 
            StringBuffer fileData = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(ir);
            int numRead = 0;
            char[] buf = new char[1024];
            while((numRead=reader.read(buf)) != -1){
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[1024];
            }
            reader.close();
            return (fileData.toString());
        } finally {
            closeQuietly(fi);
        }
    }
    
    //reads file using the platform default charset
    public static String fileToStr(File filePath) throws Exception  {
        Validate.notNull(filePath, "File path arg is null \"filePath\"");
        Validate.isTrue(filePath.exists() && filePath.isFile(), "File path arg must exist and be a file " + filePath);
        StringBuilder fileData = new StringBuilder(1000);
        // FileReader decodes with the platform default charset, so output differs between machines
        // for non-ASCII files.
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        try {
            int numRead = 0;
            char[] buf = new char[1024];
            while((numRead=reader.read(buf)) != -1){
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[1024];
            }
        } finally {
            reader.close();
        }
        return (fileData.toString());
    }
    
    
    
    
    /**
     * Null contents write nothing and leave any existing file untouched.
     */
    public static void writeFile(String sFile, StringBuffer contents) {
        if (contents == null)
            return;
    
        
        
        writeFile(sFile, contents.toString());
    }
    
    /**
     * Overwrites the file using the platform default charset; any error, including a write
     * reported through checkError, becomes a RuntimeException built from the cause's toString.
     */
    public static void writeFile(String sFile, String contents){
        if (contents == null)
        return;
        PrintWriter out = null;
        System.err.println("Writting " + sFile);
        try{
        
                out = new PrintWriter(new BufferedWriter (new FileWriter(sFile)));
                out.write(contents);
                // PrintWriter keeps write, flush and close errors to itself until checkError.
                out.close();
                if (out.checkError())
                    throw new IOException("write failed");
            
        } catch (Exception e) {
            throw new RuntimeException("Error while writing to file"+e.toString() );
        } finally {
        	closeQuietly(out);
        }
    }
    
    /**
     * Unlike the two-argument StringBuffer form, null contents here throw NullPointerException.
     */
    public static void writeFile(String fileName, StringBuffer contents, String charset) throws Exception {
        writeFile(fileName, contents.toString(),charset);
    }
    
    public static void writeFile(String fileName, String contents, String charset) throws Exception {
        writeFile(fileName, contents,charset,false);
    }
    
    public static void appendToFile(String fileName, String contents, String charset) throws Exception {
        writeFile(fileName, contents,charset,true);
    }
    
    /**
     * Creates or truncates the file unless bappend is true, in which case contents are added at
     * the end; exceptions reach the caller unchanged.
     */
    public static void writeFile(String fileName, String contents, String charset, boolean bappend) throws Exception {
        
        if (StringUtils.isBlank(charset))
            charset = CHAR_SET_8859_7;
        
        if (bappend)
            System.err.println("Append to " + fileName + ", charset" + charset);
        else
            System.err.println("Writting " + fileName + ", charset" + charset);
        
        OutputStreamWriter out = null;
        OutputStream bout = null;
        OutputStream fout = null;
        try{
            fout = new FileOutputStream(fileName,bappend);
            bout = new BufferedOutputStream(fout);
            out = new OutputStreamWriter(bout, charset);
            out.write(contents);
        } finally {
            // The file stream is closed in an inner finally, so it is released even when flushing
            // or closing the writer throws.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (bout != null)
                    bout.close();
            } finally {
                if (fout != null)
                    fout.close();
            }
        }
    }
}
