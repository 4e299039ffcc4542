package com.obvatro.lib.Model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target( { ElementType.FIELD } )
@Retention(value = RetentionPolicy.RUNTIME)
public @interface MOColumn {
	// This is the Java field name. ModelObjectPartialSelector matches it case-insensitively and
	// requires at least two characters.
	String fieldName();
	Class fieldType();		// this declares the type 
	String dbFieldName() default "";	
	// this is in case that the fieldName is different from the db name.
	// if ommitted, the fieldname will be converted from model object capitaliszed naming (fooBar) to db underscore naming (foo_bar)
}
