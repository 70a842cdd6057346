// Stand-in for the Nuxeo host: maps every node found under a path into a collection.
package org.nuxeo.common.xmap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XNodeList {
    String value();

    Class<?> type();

    Class<?> componentType();
}
