// Stand-in for the Nuxeo host: a list of documents.
package org.nuxeo.ecm.core.api.impl;

import java.util.ArrayList;
import java.util.List;

import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;

/**
 * Carries no total size, unlike Nuxeo's document lists.
 */
public class DocumentModelListImpl extends ArrayList<DocumentModel> implements DocumentModelList {

    private static final long serialVersionUID = 1L;

    public DocumentModelListImpl() {
    }

    public DocumentModelListImpl(List<DocumentModel> documents) {
        super(documents);
    }
}
