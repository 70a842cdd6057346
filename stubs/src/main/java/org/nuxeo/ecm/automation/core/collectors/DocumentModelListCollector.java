// Stand-in for the Nuxeo host: gathers the documents returned for each document of a list input.
package org.nuxeo.ecm.automation.core.collectors;

import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;

public class DocumentModelListCollector extends DocumentModelListImpl {

    private static final long serialVersionUID = 1L;

    public void collect(Object result) {
        if (result instanceof DocumentModelList) {
            addAll((DocumentModelList) result);
        } else {
            add((DocumentModel) result);
        }
    }
}
