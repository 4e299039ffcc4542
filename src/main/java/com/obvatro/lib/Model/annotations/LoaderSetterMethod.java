package com.obvatro.lib.Model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by reflection at runtime, so only the marked methods are called during loading.
 */
@Target({ElementType.METHOD})
@Retention( RetentionPolicy.RUNTIME )
/**
* This annotation designates a method to be called inside loadObject or loadObjects, 
* in order to return the resultset of many results to be accessed by multiple properties of the model object,
* for example: a Util, or whatever
* 
* The method must not take any argument.
*/
public @interface LoaderSetterMethod {

}
