/*
 * Groups several ModelValidator entries on one type in one array, which defaults to empty; kept at
 * runtime and inherited by subclasses.
 */
package com.obvatro.lib.Model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelValidators {
	ModelValidator[] validators() default {};
}
