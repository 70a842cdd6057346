// Stand-in for the Nuxeo host: a reference to a document by its path.
package org.nuxeo.ecm.core.api;

public class PathRef extends DocumentRef {

    private static final long serialVersionUID = 1L;

    public PathRef(String path) {
        super(path);
    }
}
