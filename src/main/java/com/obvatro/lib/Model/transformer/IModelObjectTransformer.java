/*
 * Turns a model object into a text representation.
 */
package com.obvatro.lib.Model.transformer;

import com.obvatro.lib.Model.IModelObject;

@Deprecated
public interface IModelObjectTransformer {

  public String transform(IModelObject mo);

}
