// Stand-in for the Nuxeo host: creates a bare document model of a type.
package org.nuxeo.ecm.core.api;

public class DocumentModelFactory {

    public static DocumentModel createDocumentModel(String type) {
        return new DocumentModel(type);
    }
}
