package com.obvatro.lib.Model.transformer;

import com.obvatro.lib.Model.IModelObject;
import com.obvatro.lib.Model.IXMLEnabled;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.ModelObjectList;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Deprecated transformer that writes a ModelObject or ModelObjectList as an XML document.
 * 
 */
@Deprecated
public class XMLTransformer implements IModelObjectTransformer, IXMLEnabled {

  private IModelObject modelObj;

  /**
   * Stores mo as the object to serialize, so later getDOMDocument() calls also use it. Checked
   * exceptions from building the DOM are rethrown as IllegalStateException.
   */
  public String transform(IModelObject mo) {
    try {
      this.modelObj = mo;

      Document xmldoc = this.getDOMDocument();
      DOMImplementationLS domImplementation = (DOMImplementationLS) xmldoc.getImplementation();
      LSSerializer lsSerializer = domImplementation.createLSSerializer();
      // writeToString returns a Java String, so the serializer declares UTF-16 in the XML header.
      // The replace makes the header, which comes first, say UTF-8 for callers that encode the
      // text that way.
      return lsSerializer.writeToString(xmldoc).replaceFirst("UTF-16", "UTF-8");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public Document getDOMDocument() throws Exception {
    return this.getDOMDocument(1);
  }

  /**
   * The relation number is written on each element: 1 for the top object, 2 for children and 3 for
   * parents. modelObj must be set before this is called.
   */
  public Document getDOMDocument(int relation) throws Exception {

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();
    DOMImplementation impl = builder.getDOMImplementation();
    Document xmldoc;
    Element root;
    Element e;
    if (this.modelObj instanceof ModelObject) {
      xmldoc = impl.createDocument(null, "ModelObject", null);
      root = xmldoc.getDocumentElement();
      e = this.getObjectAsElement((ModelObject) this.modelObj, relation, root);

    } else {
      xmldoc = impl.createDocument(null, "ModelObjectList", null);
      root = xmldoc.getDocumentElement();
      // Items go under a ModelObjectList element, because getListAsElements appends "List" to the
      // given name.
      e = this.getListAsElements((ModelObjectList) this.modelObj, relation, root, "ModelObject");
    }
    root.appendChild(e);
    return xmldoc;
  }

  protected Element getObjectAsElement(ModelObject elmo, int relation, Element parent) {
    final String KEY = "key";
    final String PACKAGE = "package";
    final String CLASS = "class";
    final String STR_RELATION = "relation";

    String pac = elmo.getClass().getPackage().getName() + ".";
    // The element is named after the class without its package, e.g. com.x.Order becomes Order.
    String vName = elmo.getClass().getName().replaceAll(pac, "");
    Document doc = parent.getOwnerDocument();
    Element elmnt = doc.createElement(vName);
    // Set the attributes
    elmnt.setAttribute(KEY, elmo.getId().toString());
    elmnt.setAttribute(PACKAGE, elmo.getClass().getPackage().getName());
    elmnt.setAttribute(CLASS, elmo.getClass().getName());
    elmnt.setAttribute(STR_RELATION, String.valueOf(relation));

    // The element is already attached here. Callers that append the returned element again only
    // move it to the end of the same parent, so it is not duplicated.
    parent.appendChild(elmnt);

    // Export the Fields for the class

    final String FIELD_INDEX = "idx";
    for (int i = 0; i < elmo.fieldList().length; i++) {
      String currFldName = elmo.fieldList()[i];
      Element data = doc.createElement(currFldName);
      data.setAttribute(FIELD_INDEX, String.valueOf(i));

      // A null value becomes an empty text node, so every field still gets an element with its
      // idx.
      Object val = elmo.getAttribute(currFldName);
      Node n;
      if (val != null) {
        n = doc.createTextNode(val.toString());
      } else {
        n = doc.createTextNode("");
      }
      data.appendChild(n);
      elmnt.appendChild(data);
    }

    // Export children for this object directly under its element

    HashMap children = elmo.getChildren();
    // HashMap iteration order is unspecified, so child and parent elements can appear in any order
    // between runs. Null entries and values of other types are skipped.
    Iterator childitr = children.keySet().iterator();

    // Create elements for each non-null child entry (relation code 2)
    while (childitr.hasNext()) {
      String skey = (String) childitr.next();

      Object mo = children.get(skey);

      // Depending on whether it is an object or list, get the element for it.
      // Append it to this element if it exists.
      Element elChild = null;
      if (mo instanceof ModelObject) {
        ModelObject mobj = (ModelObject) mo;
        elChild = getObjectAsElement(mobj, 2, elmnt);
      } else if (mo instanceof ModelObjectList) {
        ModelObjectList mol = (ModelObjectList) mo;
        elChild = getListAsElements(mol, 2, elmnt, skey);
      }
      if (elChild != null) {
        elmnt.appendChild(elChild);
      }
    }

    HashMap parents = elmo.getParents();
    Iterator parItr = parents.keySet().iterator();

    // Parents are exported with relation code 3
    while (parItr.hasNext()) {
      String skey = (String) parItr.next();
      Object mo = parents.get(skey);

      // Depending on whether it is an object or list, get the element for it.
      // Append it to this element if it exists.
      Element elParent = null;
      if (mo instanceof ModelObject) {
        ModelObject mobj = (ModelObject) mo;
        elParent = getObjectAsElement(mobj, 3, elmnt);
      } else if (mo instanceof ModelObjectList) {
        ModelObjectList mol = (ModelObjectList) mo;
        elParent = getListAsElements(mol, 3, elmnt, skey);
      }
      if (elParent != null) {
        elmnt.appendChild(elParent);
      }

    }

    return elmnt;
  }

  protected Element getListAsElements(ModelObjectList mol, int relation, Element parent, String elementName) {

    String emntName = elementName + "List";

    Element e = parent.getOwnerDocument().createElement(emntName);
    for (int j = 0; j < mol.size(); j++) {
      Element elmt = this.getObjectAsElement((ModelObject) mol.get(j), relation, e);
      e.appendChild(elmt);
    }

    return e;
  }

  public void setIModelObject(IModelObject modelObj) {
    this.modelObj = modelObj;
  }

}
