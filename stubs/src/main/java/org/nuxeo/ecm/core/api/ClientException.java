// Stand-in for the Nuxeo host: the checked exception of the core API.
package org.nuxeo.ecm.core.api;

public class ClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
