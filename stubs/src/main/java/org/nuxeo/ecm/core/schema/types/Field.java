// Stand-in for the Nuxeo host: a field of a schema.
package org.nuxeo.ecm.core.schema.types;

public class Field {

    private final Type type;

    public Field(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
