/*
 * Automation operation that filters its input documents by permission on behalf of a chosen user.
 * The single-document entry point wraps the document in a one-element list and reuses the list
 * entry point. That entry point first resolves which principal to check with, then hands the
 * session, principal, documents and permission names to DocumentHelper for the actual filtering.
 * The user manager is fetched from the runtime on each lookup.
 */
package fr.edu.evnelin.nuxeo.operation;

import fr.edu.evnelin.nuxeo.util.DocumentHelper;

import java.security.Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nuxeo.ecm.automation.core.annotations.Context;
import org.nuxeo.ecm.automation.core.annotations.Operation;
import org.nuxeo.ecm.automation.core.annotations.OperationMethod;
import org.nuxeo.ecm.automation.core.annotations.Param;
import org.nuxeo.ecm.automation.core.util.StringList;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;
import org.nuxeo.ecm.core.api.SystemPrincipal;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

@Operation(id = FilterContextByPermission.ID, category = "Fetch", label = "filter context by permissions", description = "Filtre le contexte en éliminant les documents pour lesquels l'utilisateur courant ne possède aucune des permissions à tester. "
    + "La propriété 'permissions' doit être renseignée avec une liste de noms de permissions séparés par ','. "
    + "Le paramètre useOriginationgUser n'est pas obligatoire, il permet de spécifier que l'opération doit utiliser le user originel (avant une éventuelle identification système) pour vérifier les permissions. "
    + "le paramètre user permet (si on utilise une session administrateur) de préciser le user avec lequel les permissions doivent être vérifiées. "
    + "Renvoie une liste de documents")
public class FilterContextByPermission {

  public static final String ID = "Context.FilterContextByPermission";
  private static Log         log = LogFactory.getLog(FilterContextByPermission.class);

  @Context
  private CoreSession        session;

  @Param(name = "permissions", required = true)
  private StringList         permissions;

  /**
   * Only takes effect when the session principal is a SystemPrincipal that carries an originating
   * user.
   */
  @Param(name = "useOriginatingUser", required = false, values = "false")
  private boolean            useOriginatingUser = false;

  /**
   * Honoured only when the principal at that point is a system principal or an administrator;
   * otherwise it is silently ignored.
   */
  @Param(name = "user", required = false)
  private String             userName;

  @OperationMethod
  public DocumentModelList run(DocumentModel doc) throws Exception {
    DocumentModelList list = new DocumentModelListImpl();
    list.add(doc);
    return run(list);
  }

  @OperationMethod
  public DocumentModelList run(DocumentModelList docs) throws Exception {
    log.debug(docs.size() + " document(s) en entrée");
    Principal principal = session.getPrincipal();
    if (useOriginatingUser && principal instanceof SystemPrincipal) {
      if (((SystemPrincipal) principal).getOriginatingUser() != null)
        principal = getUserManager().getPrincipal(((SystemPrincipal) principal).getOriginatingUser());
    }
    // Runs after the originating-user swap, so this test sees the swapped principal. For example,
    // a system session started by a regular user with useOriginatingUser=true ignores userName and
    // checks that user's own rights.
    if (userName != null) {
      if (principal instanceof SystemPrincipal
          || (principal instanceof NuxeoPrincipal && ((NuxeoPrincipal) principal).isAdministrator())) {
        principal = getUserManager().getPrincipal(userName);
      }
    }
    // Covers a user manager lookup that yields null, so the filter never runs without a principal.
    if (principal == null) {
      throw new Exception("unable to get principal");
    }
    log.debug("Filtre appliqué dans le contexte du user : " + principal.getName());
    DocumentModelList list = DocumentHelper.filterListByPermission(session, principal, docs, permissions);
    log.debug(list.size() + " document(s) en sortie");
    return list;
  }

  /**
   * Throws instead of returning null, so callers never dereference a missing service.
   */
  public UserManager getUserManager() throws Exception {
    UserManager userManager = Framework.getService(UserManager.class);
    if (userManager != null) {
      return userManager;
    } else {
      throw new Exception("unable to get userManager");
    }
  }

}
