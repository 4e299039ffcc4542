package com.obvatro.lib.db;

import com.obvatro.lib.DBUtils;
import com.obvatro.lib.Model.IXMLEnabled;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * this class enables generation of XML data from the rows returned by a
 * parameterized sql statement. It generates a list of records, one element
 * per row, each holding one element per column.
 */

public class XMLRecordset implements IXMLEnabled {

	private static final String STR_RECORD = "Record";
	private static final String STR_RECORD_NUMBER = "RECORD_NUMBER";

	private String sqlStmt = "select * from dual where 1=2";
	private Object[] params = null;

	/**
	 * XMLRecordset constructor.
	 * 
	 * @param sqlStmt
	 *            parameterized sql statement
	 * @param params
	 *            parameters
	 */
	public XMLRecordset(String sqlStmt, Object[] params) {
		this.sqlStmt = sqlStmt;
		this.params = params;
	}

	/**
	 * WriteXMLData generate XML and send to the OUT stream Generates Entire
	 * header
	 * 
	 * @param out
	 *            stream destination of Output
	 */
	public void WriteXMLData(PrintWriter out) throws Exception {
		// Relation 1 writes the full document, including its XML declaration.
		WriteXMLData(out, 1);
	}

	/**
	 * WriteXMLData optional generate data header
	 * 
	 * @param out
	 *            stream destination of Output
	 * @param relation
	 *            1 generates the entire XML document including the declaration
	 */
	public void WriteXMLData(PrintWriter out, int relation) throws Exception {
		Document xmldoc = this.getDOMDocument(relation);
		/* Send it to the OUT stream * */
		DOMSource domSource = new DOMSource(xmldoc);
		StreamResult streamResult = new StreamResult(out);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer serializer = tf.newTransformer();
		serializer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		/* indent content */
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		/* Omit XML declaration unless the full document is requested */
		if (relation != 1) {
			// Any relation other than 1 drops the declaration and leaves only the element tree.
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					"yes");
		}
		serializer.transform(domSource, streamResult);
	}

	/**
	 * getDOMDocument builds the full XML document
	 * 
	 * @returns org.w3c.dom.Document
	 */
	@Override
	public Document getDOMDocument() throws Exception {
		return getDOMDocument(1);
	}

	/**
	 * getDOMDocument builds the XML document
	 * 
	 * @param relation
	 *            the kind of document to generate
	 * @returns org.w3c.dom.Document
	 */
	public Document getDOMDocument(int relation) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		DOMImplementation impl = builder.getDOMImplementation();
		// The root element is named XMLRecordset, and all records go under a single data child.
		Document xmldoc = impl.createDocument(null, "XMLRecordset", null);
		Element root = xmldoc.getDocumentElement();
		this.getObjectAsElement(relation, root);
		return xmldoc;
	}

	/**
	 * getObjectAsElement
	 * 
	 * @param relation
	 *            the kind of document to generate
	 * @param parent
	 *            the parent element
	 */
	protected Element getObjectAsElement(int relation, Element parent) {
		Document doc = parent.getOwnerDocument();
		// The data element is attached before the query runs, so an empty result or a failure
		// leaves it empty in the document.
		Element header = doc.createElement("data");

		/* Add Header to Holder- Dont Update header contents */
		parent.appendChild(header);
		String FIELD_INDEX = "idx";
		String FIELD_TYPE = "type";
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = ConnectionPool.getConn();
			rs = DBUtils.getResultSet(conn, sqlStmt, params);
			ResultSetMetaData rsm = rs.getMetaData();

			int cnt = 0;
			Element record = null;
			Element data = null;
			Object val = null;
			Node n = null;
			int vColLoop = rsm.getColumnCount();
			String currFldName = null;
			// Records are numbered from 1 in RECORD_NUMBER, while each column's idx attribute is
			// zero-based: the third column gets idx 2.
			while (rs.next()) {
				cnt++;
				record = doc.createElement(STR_RECORD);
				record.setAttribute(STR_RECORD_NUMBER, String.valueOf(cnt));
				// now cycle on all the fields that make up the entity
				for (int i = 1; i <= vColLoop; i++) {
					currFldName = rsm.getColumnName(i);
					// Column names become element names, so a name that is not a valid XML name
					// raises a DOM error, rethrown as RuntimeException.
					data = doc.createElement(currFldName);
					data.setAttribute(FIELD_INDEX, String.valueOf(i - 1));
					// type holds the java.sql.Types code of the column as a number.
					data.setAttribute(FIELD_TYPE, String.valueOf(rsm
							.getColumnType(i)));
					val = rs.getObject(i);
					if (val != null) {
						if (val instanceof Clob) {
							// Clob values are read out as text rather than written through
							// toString.
							n = doc.createTextNode(DBUtils
									.clobToString((Clob) val));
						} else {
							n = doc.createTextNode(val.toString());
						}
					} else {
						// A null value yields an empty element, indistinguishable from an empty
						// string.
						n = doc.createTextNode("");
					}
					data.appendChild(n);
					record.appendChild(data);
				}
				header.appendChild(record);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error in XMLRecordset:"
					+ e.getMessage(), e);
		} finally {
			DBUtils.closeQuietly(conn, rs);
		}
		return header;
	}

	/**
	 * toXML return xml string
	 * 
	 * @return java.lang.String
	 */
	public String toXML() throws Exception {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		// Collects the full document, declaration included, into a string.
		this.WriteXMLData(printWriter);
		return result.toString();
	}
}
