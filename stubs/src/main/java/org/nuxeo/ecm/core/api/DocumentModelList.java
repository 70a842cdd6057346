// Stand-in for the Nuxeo host: a list of documents.
package org.nuxeo.ecm.core.api;

import java.util.List;

public interface DocumentModelList extends List<DocumentModel> {
}
