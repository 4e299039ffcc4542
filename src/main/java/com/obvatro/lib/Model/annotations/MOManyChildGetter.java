/*
 * Marker annotation with no members for methods, kept at runtime for reflection; @Inherited has no
 * effect on method annotations.
 */
package com.obvatro.lib.Model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target( { ElementType.METHOD } )
@Retention(value = RetentionPolicy.RUNTIME)
public @interface MOManyChildGetter {
}
