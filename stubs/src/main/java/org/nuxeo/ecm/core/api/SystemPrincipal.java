// Stand-in for the Nuxeo host: the principal of an unrestricted session, which has every right.
package org.nuxeo.ecm.core.api;

import java.util.List;

public class SystemPrincipal extends NuxeoPrincipal {

    private static final long serialVersionUID = 1L;

    private final String originatingUser;

    public SystemPrincipal(String originatingUser) {
        super("system", null, null, List.of());
        this.originatingUser = originatingUser;
    }

    public String getOriginatingUser() {
        return originatingUser;
    }

    @Override
    public boolean isAdministrator() {
        return true;
    }
}
