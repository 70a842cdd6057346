// Stand-in for the Nuxeo host: a user with its names and groups.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.List;

import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

/**
 * Nuxeo declares NuxeoPrincipal as an interface; this stub is a class whose names and groups are
 * fixed once constructed.
 */
public class NuxeoPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String firstName;

    private final String lastName;

    private final List<String> groups;

    public NuxeoPrincipal(String name, String firstName, String lastName, List<String> groups) {
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.groups = groups;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getGroups() {
        return groups;
    }

    public boolean isAdministrator() {
        return !Collections.disjoint(groups, Framework.getService(UserManager.class).getAdministratorsGroups());
    }
}
