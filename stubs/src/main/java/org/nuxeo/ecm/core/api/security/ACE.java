// Stand-in for the Nuxeo host: one access control entry, granting or denying a permission.
package org.nuxeo.ecm.core.api.security;

import java.io.Serializable;
import java.util.Objects;

public class ACE implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;

    private final String permission;

    private final boolean granted;

    public ACE(String username, String permission, boolean granted) {
        this.username = username;
        this.permission = permission;
        this.granted = granted;
    }

    public String getUsername() {
        return username;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isGranted() {
        return granted;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ACE && username.equals(((ACE) other).username)
                && permission.equals(((ACE) other).permission) && granted == ((ACE) other).granted;
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, permission, granted);
    }
}
