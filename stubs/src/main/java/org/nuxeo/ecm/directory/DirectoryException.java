// Stand-in for the Nuxeo host: thrown by the directories.
package org.nuxeo.ecm.directory;

public class DirectoryException extends org.nuxeo.ecm.core.api.ClientException {

    private static final long serialVersionUID = 1L;

    public DirectoryException(String message) {
        super(message);
    }
}
