// Stand-in for the Nuxeo host: an in-memory repository that opens sessions.
package org.nuxeo.ecm.core.api.repository;

import java.io.Serializable;
import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;

public class Repository {

    /** The documents by id, kept by the sessions. */
    public final Map<String, DocumentModel> documents = new LinkedHashMap<String, DocumentModel>();

    /** Opens a session for the context's "principal". */
    public CoreSession open(Map<String, Serializable> context) {
        return new CoreSession(this, (Principal) context.get("principal"));
    }

    /** Sessions hold nothing to release. */
    public static void close(CoreSession session) {
    }
}
