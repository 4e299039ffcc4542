package com.obvatro.lib.Model;

/**
 * Called by the mappers around the save and the delete of a model object.
 */
public interface IModelObjectSaveHandler {

    public void beforeSave(ModelObject mo) throws Exception;

    public void afterSave(ModelObject mo) throws Exception;

    public void beforeDelete(ModelObject mo) throws Exception;

    public void afterDelete(ModelObject mo) throws Exception;
}
