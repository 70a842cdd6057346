// Stand-in for the Nuxeo host: a named access control list.
package org.nuxeo.ecm.core.api.security.impl;

import org.nuxeo.ecm.core.api.security.ACL;

public class ACLImpl extends ACL {

    private static final long serialVersionUID = 1L;

    public ACLImpl(String name) {
        super(name);
    }
}
