/*
 * Type annotation, read at runtime and inherited by subclasses, naming the DBMapper subclass for
 * that type; mapperclass has no default.
 */
package com.obvatro.lib.Model.annotations;

import com.obvatro.lib.db.DBMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(value={ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultMapper {
	Class<? extends DBMapper> mapperclass();
}
