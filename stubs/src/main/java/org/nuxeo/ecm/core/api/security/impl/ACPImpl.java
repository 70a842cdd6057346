// Stand-in for the Nuxeo host: the access control lists of a document.
package org.nuxeo.ecm.core.api.security.impl;

import org.nuxeo.ecm.core.api.security.ACP;

public class ACPImpl extends ACP {

    private static final long serialVersionUID = 1L;
}
