// Stand-in for the Nuxeo host: the users with their names and groups, "Administrator" among them.
package org.nuxeo.ecm.platform.usermanager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nuxeo.ecm.core.api.NuxeoGroup;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;

/**
 * A class holding users in memory, whereas Nuxeo's UserManager is an interface whose
 * implementations read users and groups from directories.
 */
public class UserManager {

    private final Map<String, NuxeoPrincipal> users = new LinkedHashMap<String, NuxeoPrincipal>();

    private final Set<String> groups = new HashSet<String>();

    public UserManager() {
        addUser("Administrator", null, null, "administrators");
    }

    /** Adds a user, and its groups that are not known yet. */
    public void addUser(String name, String firstName, String lastName, String... groupNames) {
        users.put(name, new NuxeoPrincipal(name, firstName, lastName, List.of(groupNames)));
        groups.addAll(List.of(groupNames));
    }

    public NuxeoPrincipal getPrincipal(String name) {
        return users.get(name);
    }

    public NuxeoGroup getGroup(String name) {
        return groups.contains(name) ? new NuxeoGroup(name) : null;
    }

    public List<String> getUsersInGroup(String group) {
        List<String> members = new ArrayList<String>();
        for (NuxeoPrincipal user : users.values()) {
            if (user.getGroups().contains(group)) {
                members.add(user.getName());
            }
        }
        return members;
    }

    /**
     * A fixed list, whereas Nuxeo takes the administrators groups from its configuration.
     */
    public List<String> getAdministratorsGroups() {
        return List.of("administrators");
    }
}
