/*
 * Serializes a ModelObject, or a list of them, into JSON where each value is an object holding a
 * "type" and a "value" entry. transform sends a ModelObject to transformModelObject and casts
 * anything else to ModelObjectList for transformList. Nested objects and lists recurse through
 * transformModelObject and transformListItems, while getValueType supplies each field's type
 * label.
 */
package com.obvatro.lib.Model.transformer;

import com.obvatro.lib.Model.IModelObject;
import com.obvatro.lib.Model.ModelObject;
import com.obvatro.lib.Model.ModelObjectList;
import com.obvatro.lib.NetuUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

@Deprecated
public class JSONTranformer implements IModelObjectTransformer {
  /**
   * The java.sql date name is lowercase because getValueType compares it with a lowercased class
   * name.
   */
  private static final String JAVA_UTIL_DATE = "java.util.Date"; 
  private static final String JAVA_LANG_DOUBLE = "java.lang.Double";
  private static final String JAVA_SQL_DATE_LCASE = "java.sql.date";
  private static final String JAVA_UTIL_LIST = "java.util.List";
  private static final String MODEL_OBJECT_LIST = "com.obvatro.lib.Model.ModelObjectList"; 
  
  /**
   * returns a JSON string of a list of ModelObjects
   * 
   * @param  mol <code>List</code> List to be transformed
   * @return     <code>String</code> The String representation of this object in JSON format.
   */
  public String transformList(List mol) {
    StringBuilder json = new StringBuilder();
    json.append("{\"type\":\"").append(JAVA_UTIL_LIST).append("\",\"value\":");
    json.append(this.transformListItems(mol));
    json.append("}");
    return json.toString();
  }

  /**
   * returns a JSON string of a ModelObject
   * 
   * @param  mo <code>ModelObject</code> ModelObject to be transformed
   * @return    <code>String</code> The String representation of this object in JSON format.
   */
  public String transformModelObject(ModelObject mo) {
    StringBuilder json = new StringBuilder();
    json.append("{\"type\":\"").append(mo.getClass().getName()).append("\",\"value\":{");
    // Each field becomes "name":{"type":...,"value":...}; e.g. Integer 5 in field id gives
    // "id":{"type":"java.lang.Integer", "value":"5"}, so numbers end up as quoted strings.
    for (int fldCount = 0; fldCount < mo.fieldList().length; fldCount++) {
      String currFldName = mo.fieldList()[fldCount];
      if (fldCount > 0) json.append(",");
      json.append("\"").append(StringEscapeUtils.escapeJavaScript(currFldName)).append("\"");
      json.append(":{");
      Object val = mo.getReflectedFieldValue(currFldName);
      String fldType = getValueType(val); 
      json.append(MessageFormat.format("\"type\":\"{0}\"", fldType));
      json.append(", \"value\":");
      // A null field gets an empty type label and an empty string value.
      if (val == null) {
        json.append("\"\"");
      } else if (val instanceof ModelObject) {
        json.append(this.transformModelObject((ModelObject) val));
      } else if (val instanceof List) {
        json.append(this.transformListItems((List) val));
      } else if (JAVA_UTIL_DATE.equals(fldType)) { 
        json.append("\"");
        json.append(StringEscapeUtils.escapeJavaScript(NetuUtils.formatDateTime((Date) val)));
        json.append("\"");
      } else if (JAVA_LANG_DOUBLE.equals(fldType)) {
        json.append("\"");
        json.append(StringEscapeUtils.escapeJavaScript(NetuUtils.formatDouble((Double) val)));
        json.append("\"");
      } else { 
        json.append("\"");
        json.append(StringEscapeUtils.escapeJavaScript(val.toString()));
        json.append("\"");
      }
      json.append("}");
    }
    json.append("}}");
    return json.toString();
  }

  /**
   * Null is not a ModelObject, so it reaches transformList and fails at size(); any other
   * non-ModelObject input throws ClassCastException at the cast.
   */
  public String transform(IModelObject mo) {
    if (mo instanceof ModelObject) {
      return this.transformModelObject((ModelObject) mo);
    } else { 
      return this.transformList((ModelObjectList) mo);
    }
  }

  /**
   * Each element must be a ModelObject, else ClassCastException, and is rendered through
   * transform; an empty list yields "[]".
   */
  private String transformListItems(List mol) { 
    StringBuilder lstjson = new StringBuilder();
    lstjson.append("[");
    int cnt = mol.size();
    for (int i = 0; i < cnt; i++) {
      if (i > 0)
        lstjson.append(",");
      ModelObject mobj = ((ModelObject) mol.get(i));
      lstjson.append(transform(mobj));
    }
    lstjson.append("]");
    return lstjson.toString();
  }

  /**
   * Null yields "". ModelObject class names are returned unchanged; other class names are
   * relabeled only for java.sql.Date and ModelObjectList.
   */
  private String getValueType(Object val) {
    String fldType = "";
    if (val instanceof ModelObject) {
      fldType = val.getClass().getName();
    } else if (val != null) {
      fldType = val.getClass().getName();
      if (fldType.toLowerCase().equals(JAVA_SQL_DATE_LCASE)) {
        fldType = JAVA_UTIL_DATE; 
      } else if (fldType.equals(MODEL_OBJECT_LIST)) { 
        fldType = JAVA_UTIL_LIST; 
      }
    } 
    return fldType;
  }
  
}
