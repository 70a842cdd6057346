// Stand-in for the Nuxeo host: download URLs and icons of documents and files.
package org.nuxeo.ecm.platform.ui.web.tag.fn;

import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.DocumentModel;

public class DocumentModelFunctions {

    /** The URL of a blob, from the document id, the blob's xpath and the file name. */
    public static String fileUrl(String patternName, DocumentModel doc, String blobPropertyName, String filename) {
        return "nxfile/default/" + doc.getId() + "/" + blobPropertyName + "/" + filename;
    }

    /** The URL of the blob of one entry of a list of complex values. */
    public static String complexFileUrl(String patternName, DocumentModel doc, String listElement, int index,
            String blobPropertyName, String filename) {
        return fileUrl(patternName, doc, listElement + "/" + index + "/" + blobPropertyName, filename);
    }

    /** The document's own icon, else the icon of its type. */
    public static String iconPath(DocumentModel doc) {
        String icon = (String) doc.getProperty("common", "icon");
        return icon != null ? icon : "/icons/" + doc.getType().toLowerCase() + ".gif";
    }

    /** The icon of the blob's mime type. */
    public static String fileIconPath(Blob blob) {
        String mimeType = blob == null ? null : blob.getMimeType();
        return mimeType == null ? "/icons/file.gif" : "/icons/" + mimeType.replace('/', '_') + ".png";
    }
}
