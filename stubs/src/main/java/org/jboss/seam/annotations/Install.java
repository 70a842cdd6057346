// Stand-in for Seam: the precedence of a component over others of the same name.
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Install {
    int FRAMEWORK = 10;

    int precedence() default 20;
}
