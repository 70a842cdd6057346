/*
 * Runs the custom automation operations against a small repository built in setUp: a domain
 * readable by profs and eleves, a workspace writable by profs, two files, a folder denying Read to
 * Everyone and three sections, with doc and a already published into s3. run executes an operation
 * in a context bound to a chosen session and, for two operations, returns what they leave in the
 * context beside or instead of their result. Tests call operations as alice (profs), as the
 * administrator, as a system principal or as bob (eleves) and compare the paths of the documents
 * returned.
 */
package fr.edu.evnelin.nuxeo.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nuxeo.ecm.automation.OperationContext;
import org.nuxeo.ecm.automation.core.OperationServiceComponent;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.DocumentSecurityException;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;
import org.nuxeo.ecm.core.api.SystemPrincipal;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.core.api.repository.Repository;
import org.nuxeo.ecm.core.api.repository.RepositoryManager;
import org.nuxeo.ecm.core.api.security.ACE;
import org.nuxeo.ecm.core.api.security.impl.ACLImpl;
import org.nuxeo.ecm.core.api.security.impl.ACPImpl;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

public class OperationsTest {

  private static Repository repository;

  private static CoreSession admin;

  private static CoreSession alice;

  /**
   * Shared documents from setUp: doc and a live in the workspace, secret is unreadable, s1 to s3
   * are publication targets.
   */
  private static DocumentModel doc, a, secret, s1, s2, s3;

  static CoreSession open(NuxeoPrincipal principal) {
    return repository.open(Map.<String, Serializable> of("principal", principal));
  }

  /**
   * Each ace string reads sign, user, permission, e.g. '+ profs Read' grants and '- Everyone Read'
   * denies; with no strings an empty local ACL is still set.
   */
  static DocumentModel create(String parent, String name, String type, String... aces) throws ClientException {
    DocumentModel model = admin.createDocument(admin.createDocumentModel(parent, name, type));
    ACPImpl acp = new ACPImpl();
    ACLImpl acl = new ACLImpl("local");
    for (String ace : aces) {
      String[] parts = ace.split(" ");
      acl.add(new ACE(parts[1], parts[2], parts[0].equals("+")));
    }
    acp.addACL(acl);
    admin.setACP(model.getRef(), acp, false);
    return model;
  }

  static Object run(CoreSession session, Object input, String id, Map<String, ?> params) throws Exception {
    OperationContext ctx = new OperationContext(session);
    ctx.setInput(input);
    Object result = Framework.getService(OperationServiceComponent.class).run(ctx, id, params);
    // GetDocumentsGroups is read back from the groups variable its test names, and
    // UnrestrictedDiffusion returns both result and context so the info message can be checked.
    return id.equals(GetDocumentsGroups.ID) ? ctx.get("groups") : id.equals(UnrestrictedDiffusion.ID) ? List.of(result, ctx) : result;
  }

  static DocumentModelList list(DocumentModel... docs) {
    return new DocumentModelListImpl(List.of(docs));
  }

  static Set<String> paths(Object docs) {
    Set<String> paths = new HashSet<String>();
    for (DocumentModel d : (DocumentModelList) docs) {
      paths.add(d.getPathAsString());
    }
    return paths;
  }

  @BeforeClass
  public static void setUp() throws Exception {
    UserManager users = Framework.getService(UserManager.class);
    users.addUser("alice", "Alice", "Martin", "profs");
    users.addUser("bob", "Bob", "Durand", "eleves");
    repository = Framework.getService(RepositoryManager.class).getDefaultRepository();
    admin = open(users.getPrincipal("Administrator"));
    alice = open(users.getPrincipal("alice"));
    // Read for profs and eleves on the domain reaches every document below unless a child denies
    // it.
    create("/", "dom", "Domain", "+ profs Read", "+ eleves Read");
    create("/dom", "ws", "Workspace", "+ profs ReadWrite");
    doc = create("/dom/ws", "doc", "File");
    a = create("/dom/ws", "a", "File");
    secret = create("/dom", "secret", "Folder", "- Everyone Read");
    s1 = create("/dom", "s1", "Section", "+ profs ReadWrite");
    s2 = create("/dom", "s2", "Section");
    s3 = create("/dom", "s3", "Section");
    // dc:source holds one path and dc:subjects two; only /dom/ws/a is readable by alice, which
    // both fetches expect.
    doc.setProperty("dublincore", "source", "/dom/ws/a");
    doc.setProperty("dublincore", "subjects", new String[] { "/dom/ws/a", "/dom/secret" });
    // These publications give the s3 proxies that FetchProxies and the diffusion test find.
    admin.publishDocument(doc, s3, true);
    admin.publishDocument(a, s3, true);
  }

  @Test
  public void fetchByPathPropertyFollowsPathsTheUserMayRead() throws Exception {
    assertEquals(Set.of("/dom/ws/a"), paths(run(alice, doc, FetchByPathProperty.ID, Map.of("property", "dc:source"))));
    assertEquals(Set.of("/dom/ws/a"), paths(run(alice, doc, FetchByPathProperty.ID, Map.of("property", "dc:subjects"))));
    try {
      // dc:created is never set on doc, and the failure is expected to name it.
      run(alice, doc, FetchByPathProperty.ID, Map.of("property", "dc:created"));
      fail("an unset property can't be used");
    } catch (ClientException e) {
      assertTrue(e.getMessage().contains("dc:created"));
    }
  }

  @Test
  public void fetchProxiesGathersTheProxiesOfEachDocument() throws Exception {
    // secret has no proxy, so only a's proxy in s3 is expected.
    assertEquals(Set.of("/dom/s3/a"), paths(run(alice, list(a, secret), FetchProxies.ID, Map.of())));
  }

  @Test
  public void filterContextByPermissionChecksTheRightUser() throws Exception {
    Map<String, String> write = Map.of("permissions", "Write,AddChildren");
    // alice gets Write from the profs ReadWrite on ws and s1; s2 adds nothing to the inherited
    // Read, so it drops out.
    assertEquals(Set.of("/dom/ws/doc", "/dom/s1"), paths(run(alice, list(doc, s1, s2), FilterContextByPermission.ID, write)));
    CoreSession system = open(new SystemPrincipal("bob"));
    // Under a system principal all three documents are kept.
    assertEquals(3, ((DocumentModelList) run(system, list(doc, s1, s2), FilterContextByPermission.ID, write)).size());
    Map<String, String> asOriginatingUser = Map.of("permissions", "Read", "useOriginatingUser", "true");
    // useOriginatingUser checks for bob, the name given to the system principal: he reads doc
    // through eleves on the domain but not secret.
    assertEquals(Set.of("/dom/ws/doc"), paths(run(system, list(doc, secret), FilterContextByPermission.ID, asOriginatingUser)));
    Map<String, String> asBob = Map.of("permissions", "Write", "user", "bob");
    // The administrator may name bob, who has no Write on doc, so nothing remains.
    assertEquals(Set.of(), paths(run(admin, doc, FilterContextByPermission.ID, asBob)));
    // only an administrator or the system may name another user
    assertEquals(Set.of("/dom/ws/doc"), paths(run(alice, doc, FilterContextByPermission.ID, asBob)));
  }

  @Test
  public void getGroupsPutsTheGroupsHoldingThePermissionInTheContext() throws Exception {
    Map<String, String> params = Map.of("permission", "Read", "variable name", "groups");
    // doc and a inherit Read for both groups from the domain, so both names come back, in any
    // order.
    assertEquals(Set.of("profs", "eleves"), new HashSet<Object>((List<?>) run(alice, list(doc, a), GetDocumentsGroups.ID, params)));
    params = Map.of("permission", "Write", "variable name", "groups");
    // Write comes only from the profs ReadWrite on ws.
    assertEquals(List.of("profs"), run(alice, list(doc), GetDocumentsGroups.ID, params));
  }

  @Test
  public void unrestrictedDiffusionPublishesWhereTheUserMay() throws Exception {
    // alice publishes where she holds Write; rightGroups asks for Read to eleves on each proxy.
    Map<String, Object> params = Map.of("operationPermissions", "Write", "target", list(s1, s2, s3), "rightGroups", "eleves");
    List<?> result = (List<?>) run(alice, doc, UnrestrictedDiffusion.ID, params);
    DocumentModelList proxies = (DocumentModelList) result.get(0);
    // s2 gives alice no Write, so it has no proxy; s3 already held doc's proxy from setUp, and the
    // message must name s2 but not s3.
    assertEquals(Set.of("/dom/s1/doc", "/dom/s3/doc"), paths(proxies));
    String message = (String) ((OperationContext) result.get(1)).get("Seam.AddInfoMessage");
    assertTrue(message, message.contains("/dom/s2") && !message.contains("/dom/s3"));
    for (DocumentModel proxy : proxies) {
      assertTrue(proxy.getACP().getACL("local").contains(new ACE("eleves", "Read", true)));
    }
    CoreSession bob = open(Framework.getService(UserManager.class).getPrincipal("bob"));
    // bob is expected to see doc's two proxies, in s1 and s3.
    assertEquals(2, bob.getProxies(doc.getRef(), null).size());
    // without Write on the source, nothing is published and no message is set
    result = (List<?>) run(bob, a, UnrestrictedDiffusion.ID, Map.of("operationPermissions", "Write", "target", s1));
    // Only a's proxy from setUp comes back.
    assertEquals(Set.of("/dom/s3/a"), paths(result.get(0)));
    assertNull(((OperationContext) result.get(1)).get("Seam.AddInfoMessage"));
    try {
      // A file under secret is unreadable for alice, so a security exception naming it is
      // expected.
      run(alice, create("/dom/secret", "hidden", "File"), UnrestrictedDiffusion.ID, params);
      fail("the source must be readable");
    } catch (DocumentSecurityException e) {
      assertTrue(e.getMessage().contains("hidden"));
    }
  }
}
