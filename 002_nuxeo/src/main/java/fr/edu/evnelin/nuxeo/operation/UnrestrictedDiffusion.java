/*
 * Automation operation that publishes each input document into a set of target sections with
 * system privileges, while enforcing the caller's own rights by hand. run captures the caller's
 * principal and drives an UnrestrictedSessionRunner. The runner requires Read on the source,
 * publishes into each target the caller may write to, and reports refused targets through the
 * operation context. It then reloads every proxy of the source, optionally grants Read to the
 * listed groups on them, and detaches them before returning. With a list as input, the collector
 * merges the per-document proxy lists.
 */
package fr.edu.evnelin.nuxeo.operation;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nuxeo.ecm.automation.OperationContext;
import org.nuxeo.ecm.automation.core.annotations.Context;
import org.nuxeo.ecm.automation.core.annotations.Operation;
import org.nuxeo.ecm.automation.core.annotations.OperationMethod;
import org.nuxeo.ecm.automation.core.annotations.Param;
import org.nuxeo.ecm.automation.core.collectors.DocumentModelListCollector;
import org.nuxeo.ecm.automation.core.util.StringList;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.DocumentRef;
import org.nuxeo.ecm.core.api.DocumentSecurityException;
import org.nuxeo.ecm.core.api.UnrestrictedSessionRunner;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.core.api.security.ACE;
import org.nuxeo.ecm.core.api.security.impl.ACLImpl;
import org.nuxeo.ecm.core.api.security.impl.ACPImpl;

@Operation(id = UnrestrictedDiffusion.ID, category = "Document", label = "Diffuse document", description = "Publie le(s) document(s) du contexte d'entrée dans un ensemble de sections. "
    + "le 'diffuseur' doit posséder une permission (passée en paramètre) sur le(s) document(s) source(s) ; "
    + "les cibles peuvent être renseignées de le même façon que dans l'opération MultiPublishDocument... "
    + "L'opération retourne tous les proxies du document en entrée")
public class UnrestrictedDiffusion {

  public static final String    ID           = "Document.UnrestrictedDiffusion";
  private static Log            log          = LogFactory.getLog(UnrestrictedDiffusion.class);

  @Context
  private CoreSession           session;

  @Param(name = "operationPermissions", required = true)
  private StringList            operationPermissions;

  @Param(name = "target")
  protected DocumentModelList   targets;

  @Param(name = "override", required = false, values = "true")
  protected boolean             override     = true;

  /**
   * When null or empty, no ACL is written on the proxies.
   */
  @Param(name = "rightGroups", required = false)
  protected StringList          rightGroups;

  @Context
  protected OperationContext    ctx;

  @OperationMethod(collector = DocumentModelListCollector.class)
  public DocumentModelList run(DocumentModel doc) throws Exception {
    // The principal is taken from the operation's session before the unrestricted run, because
    // inside that run every check must be made explicitly against this caller.
    UnrestrictedPublisher publisher = new UnrestrictedPublisher(session, session.getPrincipal(), doc, targets);
    publisher.runUnrestricted();
    return publisher.proxies;
  }

  private class UnrestrictedPublisher extends UnrestrictedSessionRunner {
    DocumentModel       docToPublish;
    Principal           principal;
    DocumentModelList   proxies;
    List<String>        errors;

    public UnrestrictedPublisher(CoreSession session, Principal principal, DocumentModel docToPublish,
        DocumentModelList targets) {
      super(session);
      this.docToPublish = docToPublish;
      this.principal = principal;
    }

    @Override
    public void run() throws ClientException {
      // Checked first, so a caller without Read on the source gets a DocumentSecurityException
      // before any target is touched.
      checkPermission(docToPublish, "Read");
      errors = new ArrayList<String>();
      proxies = new DocumentModelListImpl();
      for (DocumentModel target : targets) {
        // The check is on the source document, not the target: a caller holding none of
        // operationPermissions skips every target, and no entry is added to errors.
        if (checkOperationPermissions())
          publishDocumentIn(target);
      }
      if (!errors.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        sb.append("La diffusion dans les sections");
        for (String err : errors) {
          sb.append(err);
          sb.append(", ");
        }
        sb.append("n'a pas été possible : privilèges insuffisant");
        // The refused target paths reach the caller only through this context entry, not as an
        // exception.
        ctx.put("Seam.AddInfoMessage", sb.toString());
      }
      // Replaces the list with all proxies of the source, so the result also includes proxies in
      // sections not named in targets.
      proxies = session.getProxies(docToPublish.getRef(), null);
      if (rightGroups != null && rightGroups.size() > 0) {
        setACE(proxies);
      }
      // the proxies outlive this unrestricted session, which is closed on return
      for (DocumentModel proxy : proxies) {
        proxy.detach(true);
      }
    }

    /**
     * Returns true at the first listed permission the caller holds on the source, and false for an
     * empty list.
     */
    private final boolean checkOperationPermissions() throws ClientException {
      for (String permission : operationPermissions) {
        if (session.hasPermission(principal, docToPublish.getRef(), permission))
          return true;
      }
      return false;
    }

    private final void publishDocumentIn(DocumentModel target) throws ClientException {
      DocumentRef targetRef = target.getRef();
      // Without AddChildren on the target, publishing is allowed only as an update of a proxy
      // already sitting directly in that target.
      if (!session.hasPermission(principal, targetRef, "AddChildren")) {
        // si pas de privileges => chercher un proxy précédemment posé sur la
        // cible (dans le cas d'une mise à jour)
        DocumentModelList proxies = session.getProxies(docToPublish.getRef(), target.getRef());
        boolean goodProxy = false;
        for (DocumentModel proxy : proxies) {
          // The flag ensures at most one republish even if several proxies match.
          if (!goodProxy) {
            if (targetRef.equals(proxy.getParentRef())) {
              goodProxy = true;
              session.publishDocument(docToPublish, target, override);
              log.debug("Maj de la publication de " + docToPublish.getPathAsString() + " dans "
                  + target.getPathAsString());
            }
          }
        }
        if (!goodProxy) {
          log.warn("Le privilege 'AddChildren' n'est pas accordé à '" + principal.getName()
              + "' sur " + target.getPathAsString());
          // Collected rather than thrown, so the remaining targets are still processed.
          errors.add(target.getPathAsString());
        }
      } else {
        session.publishDocument(docToPublish, target, override);
        log.debug("Publication de " + docToPublish.getPathAsString() + " dans " + target.getPathAsString());
      }
    }

    /**
     * Throws instead of returning false; the message names both the document checked and the one
     * being published.
     */
    private final void checkPermission(DocumentModel doc, String permission) throws ClientException {
      if (!session.hasPermission(principal, doc.getRef(), permission)) {
        log.error("Le privilege '" + permission + "' n'est pas accordé à '" + principal.getName() + "' sur "
            + doc.getPathAsString());
        throw new DocumentSecurityException(principal.getName() + "' n'a pas les privilèges requis sur "
            + doc.getPathAsString() + " pour publier " + docToPublish.getPathAsString());
      }
    }

    /**
     * Each call builds a fresh policy with a single ACL named local that holds one granting Read
     * entry for the group, and sends it with overwrite set to false.
     */
    private final void setACE(DocumentModel doc, String rightGroup) throws ClientException {
      ACPImpl acp = new ACPImpl();
      ACLImpl acl = new ACLImpl("local");
      acp.addACL(acl);
      log.debug("définition de la permission Read sur le document " + doc + " pour le groupe " + rightGroup);
      ACE ace = new ACE(rightGroup, "Read", true);
      acl.add(ace);
      session.setACP(doc.getRef(), acp, false);
    }

    private final void setACE(DocumentModel doc) throws ClientException {
      for (String rightGroup : rightGroups) {
        setACE(doc, rightGroup);
      }
    }

    /**
     * Applies every right group to every proxy: with 3 proxies and 2 groups, this makes 6 setACP
     * calls.
     */
    private final void setACE(DocumentModelList docs) throws ClientException {
      for (DocumentModel doc : docs) {
        setACE(doc);
      }
    }

  }

}
