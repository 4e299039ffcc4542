/*
 * Class annotation, kept at runtime and inherited by subclasses, binding a model type to its table
 * name. Identification defaults to INTEGER_PRIMARY_KEY and selectObject to an empty string.
 */
package com.obvatro.lib.Model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target( { ElementType.TYPE } )
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ManagedDatabaseTable {
	String tableName();
	EnumModelObjectIdentifyBy modelObjectIdentifyBy() default EnumModelObjectIdentifyBy.INTEGER_PRIMARY_KEY;
	String selectObject() default "";
}
