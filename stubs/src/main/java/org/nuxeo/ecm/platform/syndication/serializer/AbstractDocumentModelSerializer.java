// Stand-in for the Nuxeo host: base class of the document serializers.
package org.nuxeo.ecm.platform.syndication.serializer;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

public abstract class AbstractDocumentModelSerializer {

    protected abstract ResultField getDocumentProperty(DocumentModel doc, String colDef) throws ClientException;

    /** The URL of the document's page, relative to the web application. */
    protected String getDocumentURL(DocumentModel doc) {
        return "nxdoc/default/" + doc.getId() + "/view_documents";
    }

    /** "First Last" of a user, its login when it has no names; an unknown user throws. */
    protected String getFullUserName(String login) throws ClientException {
        NuxeoPrincipal user = Framework.getService(UserManager.class).getPrincipal(login);
        if (user == null) {
            throw new ClientException("No user " + login);
        }
        String fullName = ((user.getFirstName() == null ? "" : user.getFirstName()) + " "
                + (user.getLastName() == null ? "" : user.getLastName())).trim();
        return fullName.isEmpty() ? login : fullName;
    }
}
