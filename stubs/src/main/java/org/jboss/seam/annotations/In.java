// Stand-in for Seam: a field filled with the context variable or component of its name.
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface In {
    String value() default "";

    boolean create() default false;

    boolean required() default true;
}
