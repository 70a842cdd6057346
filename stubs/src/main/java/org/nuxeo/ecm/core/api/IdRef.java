// Stand-in for the Nuxeo host: a reference to a document by its id.
package org.nuxeo.ecm.core.api;

public class IdRef extends DocumentRef {

    private static final long serialVersionUID = 1L;

    public IdRef(String id) {
        super(id);
    }
}
