/*
 * Automation operation that collects, across all input documents, the ids of groups holding a
 * given permission. It stores them as a StringList in the operation context under the
 * caller-chosen variable name and passes the input list through unchanged. PrincipalHelper lists
 * users and groups for each document; the user manager then keeps only the ids that resolve to a
 * group.
 */
package fr.edu.evnelin.nuxeo.operation;

import java.util.HashSet;
import java.util.Set;

import org.nuxeo.ecm.automation.OperationContext;
import org.nuxeo.ecm.automation.core.annotations.Context;
import org.nuxeo.ecm.automation.core.annotations.Operation;
import org.nuxeo.ecm.automation.core.annotations.OperationMethod;
import org.nuxeo.ecm.automation.core.annotations.Param;
import org.nuxeo.ecm.automation.core.util.StringList;
import org.nuxeo.ecm.automation.features.PrincipalHelper;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.security.PermissionProvider;
import org.nuxeo.ecm.platform.usermanager.UserManager;

@Operation(id = GetDocumentsGroups.ID, category = "Users & Groups", label = "Groupes possédant la permission READ", description = "Cette opération est une copie de l'opération Document.GetUsersAndGroups modulo les spécificités suivantes : seuls les groupes sont récupérés ; l'opération fonctionne sur les listes de document")
public class GetDocumentsGroups {

  public static final String     ID = "Document.GetGroups";

  @Context
  protected PermissionProvider   permissionProvider;

  @Context
  protected UserManager          umgr;

  @Context
  protected OperationContext     ctx;

  @Param(name = "permission")
  protected String               permission;

  @Param(name = "variable name")
  protected String               key;

  @OperationMethod
  public DocumentModelList run(DocumentModelList input) throws Exception {
    PrincipalHelper ph = new PrincipalHelper(umgr, permissionProvider);
    // A set, so a group granted on several documents appears once; its iteration order, and so the
    // stored list's order, is unspecified.
    Set<String> result = new HashSet<String>();
    for (DocumentModel doc : input) {
      for (String id : ph.getUserAndGroupIdsForPermission(doc, permission, false, false, false)) {
        // Ids that do not resolve to a group are dropped.
        if (umgr.getGroup(id) != null) {
          result.add(id);
        }
      }
    }
    ctx.put(key, new StringList(result));
    return input;
  }

}
