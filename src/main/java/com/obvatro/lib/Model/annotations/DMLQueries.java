/*
 * Class annotation, read at runtime and inherited by subclasses, that carries a model type's SQL
 * text. update, delete, insert, selectone and selectall must be given; the other five default to
 * empty strings.
 */
package com.obvatro.lib.Model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(value={ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DMLQueries {
	String update();
	String updateRowid() default "";
	String delete();
	String deleteRowid() default "";
	String insert();
	String selectone();
	String selectall();
	String checkDuplicate() default "";
	String pagingSelect() default "";
}
