/*
 * Records every save and delete hook call in the static EVENTS list, for example
 * "annotation:beforeSave:5" for an object with id 5. FromProperties changes only the name to
 * "properties", so one list shows which handler ran.
 */
package com.obvatro.lib.testmodel;

import com.obvatro.lib.Model.IModelObjectSaveHandler;
import com.obvatro.lib.Model.ModelObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A save handler that records each call as "name:event:id".
 */
public class RecordingSaveHandler implements IModelObjectSaveHandler {
    /**
     * Static, so all instances and the subclass append to the same list; nothing here clears it.
     */
    public static final List<String> EVENTS = new ArrayList<String>();

    protected String name() {
        return "annotation";
    }

    private void record(String event, ModelObject mo) {
        EVENTS.add(name() + ":" + event + ":" + mo.getId());
    }

    public void beforeSave(ModelObject mo) { record("beforeSave", mo); }
    public void afterSave(ModelObject mo) { record("afterSave", mo); }
    public void beforeDelete(ModelObject mo) { record("beforeDelete", mo); }
    public void afterDelete(ModelObject mo) { record("afterDelete", mo); }

    /** The handler that nufModel.properties names. */
    public static class FromProperties extends RecordingSaveHandler {
        @Override
        protected String name() {
            return "properties";
        }
    }
}
