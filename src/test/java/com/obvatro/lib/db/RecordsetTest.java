/*
 * Tests four readers of query results over rs_order on the MySQL-URL database. HashMapRecordset
 * returns rows as maps, with 1-based access, optional camel-case keys and a row cap.
 * ArrayListRecordset returns rows as string arrays. XMLRecordset gives a DOM document and XML
 * text. ObjectRecordsetLoader fills beans through their setters. Setup seeds three rows, with row
 * 2's amount null, and installs the default pool used by every constructor that takes no
 * connection.
 */
package com.obvatro.lib.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.testmodel.TestDb;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class RecordsetTest {
    /**
     * The single parameter is an upper bound on order_id, and ordering by id keeps row positions
     * fixed.
     */
    private static final String SELECT = "select order_id, order_name, amount from rs_order where order_id <= ? order by order_id";

    /** A bean a user maps rows to. */
    public static class Order {
        /**
         * The loader fills these fields through setters whose names match the column aliases. The
         * amount column has no property.
         */
        private int orderId;
        private String orderName;

        public int getOrderId() { return orderId; }
        public void setOrderId(int orderId) { this.orderId = orderId; }
        public String getOrderName() { return orderName; }
        public void setOrderName(String orderName) { this.orderName = orderName; }
    }

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.execute(TestDb.MYSQL_URL, "drop table if exists rs_order",
                "create table rs_order (order_id int, order_name varchar(50), amount int)",
                "insert into rs_order values (1, 'first', 10), (2, 'second', null), (3, 'third', 30)");
        // The lazy and static readers in later tests take their connection from this default pool.
        TestDb.defaultPool(TestDb.MYSQL_URL);
    }

    @AfterAll
    static void tearDown() {
        ConnectionPool.reset();
    }

    @Test
    void hashMapRecordsetRowsByColumnName() throws Exception {
        try (Connection c = TestDb.mysql()) {
            HashMapRecordset rs = new HashMapRecordset(c, SELECT, new Object[] { 2 });
            assertEquals(2, rs.rowCount());
            // getMap is indexed from 0, while getValue counts rows from 1. Row 0 and row 3 are out
            // of range for two rows, and the lookup must use the column name as returned, so the
            // camel name fails here.
            assertEquals("first", rs.getMap()[0].get("order_name"));
            assertEquals("second", rs.getValue(2, "order_name"));
            assertNull(rs.getValue(2, "amount"));
            assertThrows(IllegalArgumentException.class, () -> rs.getValue(0, "order_name"));
            assertThrows(IllegalArgumentException.class, () -> rs.getValue(3, "order_name"));
            assertThrows(IllegalArgumentException.class, () -> rs.getValue(1, "orderName"));
            // reload re-runs the query with the new parameters, and bound 0 matches nothing.
            rs.setParams(new Object[] { 0 });
            rs.reload(c);
            assertEquals(0, rs.rowCount());

            // With camel mode, upper-case ORDER_NAME also becomes orderName. A leading underscore
            // and a doubled one are dropped, so _row__label becomes rowLabel.
            HashMapRecordset camel = new HashMapRecordset(c, "select order_id, ORDER_NAME from rs_order", true);
            assertEquals("third", camel.getValue(3, "orderName"));
            assertEquals(1, camel.getValue(1, "orderId"));
            assertEquals("x", new HashMapRecordset(c, "select 'x' as _row__label", true).getValue(1, "rowLabel"));

            // A cap of 2 with bound 3 finds three rows, so construction fails instead of
            // truncating.
            IllegalStateException tooMany = assertThrows(IllegalStateException.class,
                    () -> new HashMapRecordset(c, SELECT, 2, new Object[] { 3 }));
            assertTrue(tooMany.getMessage().startsWith("Number of records returned exceeds max of 2"));
        }
    }

    @Test
    void hashMapRecordsetThroughThePool() throws Exception {
        // Nothing is read at construction. The first getMap runs the query through the default
        // pool.
        HashMapRecordset lazy = new HashMapRecordset("select order_name from rs_order where order_id = 3");
        assertFalse(lazy.isRecordsLoaded());
        assertEquals("third", lazy.getMap()[0].get("order_name"));
        assertTrue(lazy.isRecordsLoaded());

        assertEquals(3, HashMapRecordset.getHashMapRecordset("select * from rs_order").rowCount());
        HashMapRecordset none = HashMapRecordset.getHashMapRecordset(SELECT, new Object[] { 0 });
        assertEquals(0, none.rowCount());
        // An empty result gives a null map, not an empty array, and getValue returns null here
        // instead of throwing as it does for out-of-range rows when rows exist.
        assertNull(none.getMap());
        assertNull(none.getValue(1, "order_name"));
    }

    @Test
    void arrayListRecordsetRowsAsStrings() throws Exception {
        List rows;
        try (Connection c = TestDb.mysql()) {
            rows = ArrayListRecordset.getArrayListRecordset(c, SELECT, new Object[] { 2 });
        }
        assertEquals(2, rows.size());
        // Every value comes back as a string, and the null amount stays null.
        assertArrayEquals(new String[] { "2", "second", null }, (String[]) rows.get(1));
        assertEquals(3, ArrayListRecordset.getArrayListRecordset("select * from rs_order").size());
    }

    @Test
    void xmlRecordsetAsTextAndDocument() throws Exception {
        XMLRecordset xml = new XMLRecordset(SELECT, new Object[] { 2 });
        Document doc = xml.getDOMDocument();
        // The data element is the first child of the root. Each row is a Record with a 1-based
        // RECORD_NUMBER, and each column element has a 0-based idx, so order_name, the second
        // column, has idx 1.
        Element data = (Element) doc.getDocumentElement().getFirstChild();
        assertEquals("data", data.getNodeName());
        assertEquals(2, data.getElementsByTagName("Record").getLength());
        Element second = (Element) data.getElementsByTagName("Record").item(1);
        assertEquals("2", second.getAttribute("RECORD_NUMBER"));
        Element name = (Element) second.getElementsByTagName("order_name").item(0);
        assertEquals("second", name.getTextContent());
        assertEquals("1", name.getAttribute("idx"));
        // A null column still gets an element, with empty text.
        assertEquals("", second.getElementsByTagName("amount").item(0).getTextContent());

        String text = xml.toXML();
        assertTrue(text.startsWith("<?xml"), text);
        assertTrue(text.contains("<order_name idx=\"1\" type=\"12\">first</order_name>"), text);
    }

    @Test
    void objectRecordsetLoaderMapsBeans() {
        ObjectRecordsetLoader loader = new ObjectRecordsetLoader();
        // The aliases name the bean properties the loader sets.
        loader.setLoadSql("select order_id as orderId, order_name as orderName from rs_order where order_id <= ? order by order_id");
        loader.setSqlParameters(new Object[] { 2 });

        List beans = loader.loadBeans(Order.class);
        assertEquals(2, beans.size());
        assertEquals("second", ((Order) beans.get(1)).getOrderName());
        // loadBean returns the first row only, and returns null when the query finds none.
        assertEquals(1, ((Order) loader.loadBean(Order.class)).getOrderId());
        loader.setSqlParameters(new Object[] { 0 });
        assertNull(loader.loadBean(Order.class));
    }
}
