// Stand-in for the Nuxeo host: the actions behind the editor's image upload.
package org.nuxeo.ecm.webapp.note;

import org.nuxeo.ecm.core.api.ClientException;

public interface EditorImageActions {

    String uploadImage() throws ClientException;

    String getUrlForImage();
}
