/*
 * Automation operation that returns every proxy of its input document through the injected
 * session. When the input is a list, the collector calls run once per document and merges the
 * results into one list.
 */
package fr.edu.evnelin.nuxeo.operation;

import org.nuxeo.ecm.automation.core.annotations.Context;
import org.nuxeo.ecm.automation.core.annotations.Operation;
import org.nuxeo.ecm.automation.core.annotations.OperationMethod;
import org.nuxeo.ecm.automation.core.collectors.DocumentModelListCollector;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;

@Operation(id = FetchProxies.ID, category = "Document", label = "Fetch Document Proxies", description = "Recherche et renvoie tous les proxy du contexte d'entrée.")
public class FetchProxies {

  public static final String ID = "Document.FetchProxies";

  @Context
  private CoreSession session;

  @OperationMethod(collector = DocumentModelListCollector.class)
  public DocumentModelList run(DocumentModel doc) throws Exception {
    // A null folder reference leaves the proxies unrestricted by parent.
    return session.getProxies(doc.getRef(), null);
  }

}
