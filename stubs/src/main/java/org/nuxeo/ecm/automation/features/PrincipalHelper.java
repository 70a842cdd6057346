// Stand-in for the Nuxeo host: the users and groups granted a permission by a document's entries.
package org.nuxeo.ecm.automation.features;

import java.util.HashSet;
import java.util.Set;

import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.security.ACE;
import org.nuxeo.ecm.core.api.security.PermissionProvider;
import org.nuxeo.ecm.platform.usermanager.UserManager;

public class PrincipalHelper {

    private final UserManager userManager;

    private final PermissionProvider permissionProvider;

    public PrincipalHelper(UserManager userManager, PermissionProvider permissionProvider) {
        this.userManager = userManager;
        this.permissionProvider = permissionProvider;
    }

    /** Groups are left out, or replaced by their users, or kept; ids may get a "user:" or "group:" prefix. */
    public Set<String> getUserAndGroupIdsForPermission(DocumentModel doc, String permission, boolean ignoreGroups,
            boolean resolveGroups, boolean prefixIds) {
        Set<String> ids = new HashSet<String>();
        for (ACE ace : doc.getACP().getMergedACLs("merged").getACEs()) {
            String id = ace.getUsername();
            if (!ace.isGranted() || !permissionProvider.covers(ace.getPermission(), permission)) {
                continue;
            }
            if (userManager.getGroup(id) == null) {
                ids.add(prefixIds ? "user:" + id : id);
            } else if (resolveGroups) {
                for (String user : userManager.getUsersInGroup(id)) {
                    ids.add(prefixIds ? "user:" + user : user);
                }
            } else if (!ignoreGroups) {
                ids.add(prefixIds ? "group:" + id : id);
            }
        }
        return ids;
    }
}
