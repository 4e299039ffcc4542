/*
 * Marker annotation with no members, placed on fields and readable by reflection at runtime;
 * @Inherited has no effect on annotations of fields.
 */
package com.obvatro.lib.Model.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Target( ElementType.FIELD )
@Retention(value = RetentionPolicy.RUNTIME)
public @interface KeyField {

}
