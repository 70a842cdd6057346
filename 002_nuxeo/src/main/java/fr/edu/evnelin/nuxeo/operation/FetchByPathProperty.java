/*
 * Automation operation that returns a list of documents found from a property of the input
 * document. The injected session, the input and the property name are passed unchanged to
 * DocumentHelper, which does all of the lookup.
 */
package fr.edu.evnelin.nuxeo.operation;

import fr.edu.evnelin.nuxeo.util.DocumentHelper;

import org.nuxeo.ecm.automation.core.annotations.Context;
import org.nuxeo.ecm.automation.core.annotations.Operation;
import org.nuxeo.ecm.automation.core.annotations.OperationMethod;
import org.nuxeo.ecm.automation.core.annotations.Param;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;

@Operation(id = FetchByPathProperty.ID, category = "Fetch", label = "Document(s) search by path-property", description = "Recherche tous les documents dont le path est présent dans une propriété (passée en paramètre) du document dans le contexte d'entrée. Renvoie une liste de documents")
public class FetchByPathProperty {

  public static final String ID = "Document.FetchByPathProperty";

  @Context
  private CoreSession session;

  /**
   * Required, so the operation cannot be invoked without naming which property of the input to
   * read.
   */
  @Param(name = "property", required = true)
  private String property;

  @OperationMethod
  public DocumentModelList run(DocumentModel input) throws Exception {
    return DocumentHelper.getDocumentListFromPathProperty(session, input, property);
  }

}
