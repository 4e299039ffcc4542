/*
 * Type annotation, read at runtime and inherited by subclasses, naming a class that implements
 * IModelObjectValidator; validatorClass must be given. ModelValidators groups several of these.
 */
package com.obvatro.lib.Model.annotations;

import com.obvatro.lib.Model.IModelObjectValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target( { ElementType.TYPE } )
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ModelValidator {
	Class<? extends IModelObjectValidator> validatorClass();
}
