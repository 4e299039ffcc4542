/*
 * Type annotation, read at runtime and inherited by subclasses, naming the ModelObject subclass
 * that the annotated type deals with; modelClass has no default.
 */
package com.obvatro.lib.Model.annotations;

import com.obvatro.lib.Model.ModelObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target( { ElementType.TYPE } )
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ManagedModelObject {
	Class<? extends ModelObject> modelClass();
}
