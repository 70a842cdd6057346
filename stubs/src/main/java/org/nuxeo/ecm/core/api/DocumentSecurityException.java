// Stand-in for the Nuxeo host: thrown when the principal lacks a right on a document.
package org.nuxeo.ecm.core.api;

public class DocumentSecurityException extends ClientException {

    private static final long serialVersionUID = 1L;

    public DocumentSecurityException(String message) {
        super(message);
    }
}
