// Stand-in for the Nuxeo host: thrown for a property that a document does not have.
package org.nuxeo.ecm.core.api.model;

public class PropertyException extends org.nuxeo.ecm.core.api.ClientException {

    private static final long serialVersionUID = 1L;

    public PropertyException(String message) {
        super(message);
    }
}
