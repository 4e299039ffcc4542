/*
 * Checks that Item objects, and lists of them, serialise to JSON and to XML. order() builds an
 * item with a quoted name and one part, so both escaping and nested lists are covered. The JSON
 * test pins the exact format: each property is wrapped with its Java type name, and its value is
 * written as a string. The XML test checks the declared encoding and the attribute layout, and
 * that a list can be loaded as a DOM document.
 */
package com.obvatro.lib.Model.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvatro.lib.Model.ModelObjectList;
import com.obvatro.lib.testmodel.Item;

import org.junit.jupiter.api.Test;

class TransformerTest {

    private static Item order() {
        // The embedded quotes test escaping: JSON must write them as \" while XML leaves them as
        // they are in element text.
        Item order = new Item(1, "Order \"A\"");
        ModelObjectList<Item> parts = new ModelObjectList<Item>();
        parts.add(new Item(2, "Part"));
        order.setParts(parts);
        return order;
    }

    @Test
    void modelObjectsAndListsAsJson() {
        JSONTranformer json = new JSONTranformer();
        Item part = new Item(2, "Part");
        part.setQty(4);

        // Property order is Name, Qty, Id, and numbers are written as quoted strings, e.g. Qty 4
        // becomes "4".
        assertEquals("{\"type\":\"com.obvatro.lib.testmodel.Item\",\"value\":{"
                + "\"Name\":{\"type\":\"java.lang.String\", \"value\":\"Part\"},"
                + "\"Qty\":{\"type\":\"java.lang.Integer\", \"value\":\"4\"},"
                + "\"Id\":{\"type\":\"java.lang.Long\", \"value\":\"2\"}}}", json.transform(part));
        assertTrue(json.transform(order()).contains("\"value\":\"Order \\\"A\\\"\""));

        ModelObjectList<Item> list = new ModelObjectList<Item>();
        list.add(part);
        // A list wraps each element's own transform output in an array tagged java.util.List.
        assertEquals("{\"type\":\"java.util.List\",\"value\":[" + json.transform(part) + "]}", json.transform(list));
    }

    @Test
    void modelObjectsAndListsAsXml() throws Exception {
        XMLTransformer xml = new XMLTransformer();
        String text = xml.transform(order());

        // The output must declare UTF-8 and must not mention UTF-16 anywhere.
        assertTrue(text.contains("UTF-8") && !text.contains("UTF-16"), text);
        assertTrue(text.contains("<Name idx=\"0\">Order \"A\"</Name>"), text);
        // Id carries idx 2 after Name's idx 0, and the parts list follows straight after it, with
        // each child keyed by its id.
        assertTrue(text.contains("<Id idx=\"2\">1</Id><partsList><Item key=\"2\""), text);
        assertTrue(text.contains("relation=\"2\"><Name idx=\"0\">Part</Name>"), text);

        ModelObjectList<Item> list = new ModelObjectList<Item>();
        list.add(new Item(3, "Listed"));
        // setIModelObject followed by getDOMDocument gives a parsed tree whose root is named after
        // the list class.
        xml.setIModelObject(list);
        assertEquals("ModelObjectList", xml.getDOMDocument().getDocumentElement().getNodeName());
        assertEquals("Listed", xml.getDOMDocument().getElementsByTagName("Name").item(0).getTextContent());
    }
}
