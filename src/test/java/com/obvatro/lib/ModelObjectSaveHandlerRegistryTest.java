/*
 * Checks where ModelObjectSaveHandlerRegistry finds the save handlers for a model class: the
 * nufModel.properties resource, the @ModelSaveHandler and @ModelSaveHandlers annotations, and
 * registrations made in code. The registry is a singleton, so anything registered here persists
 * for the rest of the JVM. Plain is local to this test, so its registrations cannot reach other
 * classes.
 */
package com.obvatro.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obvatro.lib.Model.IModelObjectSaveHandler;
import com.obvatro.lib.Model.annotations.ModelSaveHandler;
import com.obvatro.lib.Model.annotations.ModelSaveHandlers;
import com.obvatro.lib.testmodel.Item;
import com.obvatro.lib.testmodel.RecordingSaveHandler;
import com.obvatro.lib.testmodel.TestModelBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelObjectSaveHandlerRegistryTest {

    @ModelSaveHandlers(handlers = {
            @ModelSaveHandler(saveHandlerClassName = "com.obvatro.lib.testmodel.RecordingSaveHandler"),
            @ModelSaveHandler(saveHandlerClassName = "com.obvatro.lib.testmodel.RecordingSaveHandler$FromProperties") })
    public static class Grouped extends TestModelBase {
    }

    public static class Plain extends TestModelBase {
    }

    /**
     * Reduces handlers to their classes, because handlers created by the registry are not the
     * test's own instances and cannot be compared by equality.
     */
    private static List<Class<?>> classes(List<IModelObjectSaveHandler> handlers) {
        List<Class<?>> ret = new ArrayList<Class<?>>();
        for (IModelObjectSaveHandler h : handlers) {
            ret.add(h.getClass());
        }
        return ret;
    }

    @Test
    void handlersComeFromPropertiesAnnotationsAndCode() throws Exception {
        ModelObjectSaveHandlerRegistry registry = ModelObjectSaveHandlerRegistry.getInstance();

        // nufModel.properties names FromProperties for Item, and Item's annotation names RecordingSaveHandler
        assertEquals(Arrays.asList(RecordingSaveHandler.FromProperties.class, RecordingSaveHandler.class),
                classes(registry.getModelObjectSaveHandlers(Item.class)));
        // With grouped annotations, the handlers keep the order in which they are listed.
        assertEquals(Arrays.asList(RecordingSaveHandler.class, RecordingSaveHandler.FromProperties.class),
                classes(registry.getModelObjectSaveHandlers(Grouped.class)));

        // A class with no handler source yields null, not an empty list, so callers must check for
        // null.
        assertNull(registry.getModelObjectSaveHandlers(Plain.class));
        IModelObjectSaveHandler last = new RecordingSaveHandler();
        IModelObjectSaveHandler first = new RecordingSaveHandler.FromProperties();
        registry.registerSaveHandler(Plain.class, last);
        // Added second but placed at the front, so the same two instances come back as [first,
        // last].
        registry.registerSaveHandlerAtBeginning(Plain.class, first);
        assertEquals(Arrays.asList(first, last), registry.getModelObjectSaveHandlers(Plain.class));
    }
}
