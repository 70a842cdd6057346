// Stand-in for the Nuxeo host: the permissions and the ones each of them holds.
package org.nuxeo.ecm.core.api.security;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionProvider {

    private final Map<String, String[]> subPermissions = new LinkedHashMap<String, String[]>();

    /**
     * A fixed set of permissions, where Nuxeo builds them from contributions to its security
     * service.
     */
    public PermissionProvider() {
        define("Everything");
        define("ReadWrite", "Read", "Write");
        define("Read", "Browse", "ReadProperties", "ReadChildren");
        define("Write", "AddChildren", "RemoveChildren", "WriteProperties");
        for (String leaf : new String[] { "Browse", "ReadProperties", "ReadChildren", "AddChildren", "RemoveChildren",
                "WriteProperties" }) {
            define(leaf);
        }
    }

    private void define(String permission, String... held) {
        subPermissions.put(permission, held);
    }

    public String[] getPermissions() {
        return subPermissions.keySet().toArray(new String[0]);
    }

    public String[] getSubPermissions(String permission) {
        return subPermissions.get(permission);
    }

    /** Whether an entry for the granted permission also covers the asked one. */
    public boolean covers(String granted, String asked) {
        if (granted.equals(asked) || "Everything".equals(granted)) {
            return true;
        }
        for (String held : subPermissions.getOrDefault(granted, new String[0])) {
            if (covers(held, asked)) {
                return true;
            }
        }
        return false;
    }
}
