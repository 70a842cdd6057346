// Stand-in for the Nuxeo host: a named, ordered list of access control entries.
package org.nuxeo.ecm.core.api.security;

import java.util.ArrayList;

public class ACL extends ArrayList<ACE> {

    private static final long serialVersionUID = 1L;

    private final String name;

    public ACL(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ACE[] getACEs() {
        return toArray(new ACE[size()]);
    }
}
