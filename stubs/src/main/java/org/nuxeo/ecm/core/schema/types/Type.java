// Stand-in for the Nuxeo host: the type of a schema field, a simple value or a list.
package org.nuxeo.ecm.core.schema.types;

public class Type {

    private final boolean simpleType;

    public Type(boolean simpleType) {
        this.simpleType = simpleType;
    }

    public boolean isSimpleType() {
        return simpleType;
    }
}
