// Stand-in for the Nuxeo host: the access control lists of a document, local ones first.
package org.nuxeo.ecm.core.api.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ACP implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ACL> acls = new ArrayList<ACL>();

    public void addACL(ACL acl) {
        acls.add(acl);
    }

    public ACL getACL(String name) {
        for (ACL acl : acls) {
            if (acl.getName().equals(name)) {
                return acl;
            }
        }
        return null;
    }

    public ACL[] getACLs() {
        return acls.toArray(new ACL[acls.size()]);
    }

    /** All the entries of all the lists, in order, as one list. */
    public ACL getMergedACLs(String name) {
        ACL merged = new ACL(name);
        for (ACL acl : acls) {
            merged.addAll(acl);
        }
        return merged;
    }
}
