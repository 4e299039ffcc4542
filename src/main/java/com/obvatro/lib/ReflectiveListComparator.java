package com.obvatro.lib;

import com.obvatro.lib.Model.ModelObject;

import java.util.Comparator;

/**
 * Orders model objects by the value of one field, read through getReflectedFieldValue. Nulls come
 * first; a descending order reverses the whole order.
 */
public class ReflectiveListComparator implements Comparator<ModelObject> {

    private final String fieldname;
    private final boolean asc;

    public ReflectiveListComparator(String fieldname, boolean asc) {
        this.fieldname = fieldname;
        this.asc = asc;
    }

    @Override
    public int compare(ModelObject mo1, ModelObject mo2) {
        Comparable val1 = (Comparable) mo1.getReflectedFieldValue(fieldname);
        Comparable val2 = (Comparable) mo2.getReflectedFieldValue(fieldname);
        int ret;
        if (val1 == null) {
            ret = val2 == null ? 0 : -1;
        } else if (val2 == null) {
            ret = 1;
        } else {
            ret = val1.compareTo(val2);
        }
        return asc ? ret : -ret;
    }
}
