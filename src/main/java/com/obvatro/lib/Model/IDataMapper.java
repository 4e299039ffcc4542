/*
 * Declares lookup by key, loading of all objects, and the save and delete of single model objects.
 */
package com.obvatro.lib.Model;

/**
 * Loads and stores model objects.
 */
public interface IDataMapper {

    public ModelObject find(Object keyval) throws Exception;

    public ModelObjectList findAll() throws Exception;

    public void save(ModelObject mo);

    public void delete(ModelObject mo);
}
