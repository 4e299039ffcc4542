package com.obvatro.lib.Model;

/**
 * Marker for what the transformers accept: a ModelObject or a ModelObjectList.
 */
public interface IModelObject {
}
