// Stand-in for the Nuxeo host: a reference to a document, equal to another of its kind by value.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;

public abstract class DocumentRef implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String value;

    protected DocumentRef(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && value.equals(((DocumentRef) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
