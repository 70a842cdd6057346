// Stand-in for the Nuxeo host: a method that runs the operation on its input; the collector gathers the results of a list input.
package org.nuxeo.ecm.automation.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OperationMethod {
    Class<?> collector() default Void.class;
}
