// Stand-in for the Nuxeo host: a principal's session on an in-memory repository, checking its
// rights through the access control lists.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.core.api.repository.Repository;
import org.nuxeo.ecm.core.api.security.ACE;
import org.nuxeo.ecm.core.api.security.ACL;
import org.nuxeo.ecm.core.api.security.ACP;
import org.nuxeo.ecm.core.api.security.PermissionProvider;
import org.nuxeo.runtime.api.Framework;

public class CoreSession implements Serializable {

    private static final long serialVersionUID = 1L;

    final Repository repository;

    private final Principal principal;

    public CoreSession(Repository repository, Principal principal) {
        this.repository = repository;
        this.principal = principal;
        if (repository.documents.isEmpty()) {
            DocumentModel root = new DocumentModel("Root");
            root.id = UUID.randomUUID().toString();
            root.path = "/";
            repository.documents.put(root.id, root);
        }
    }

    public Principal getPrincipal() {
        return principal;
    }

    private DocumentModel resolve(DocumentRef ref) throws ClientException {
        DocumentModel found = null;
        if (ref instanceof IdRef) {
            found = repository.documents.get(ref.value);
        } else {
            for (DocumentModel doc : repository.documents.values()) {
                if (doc.path.equals(ref.value)) {
                    found = doc;
                }
            }
        }
        if (found == null) {
            throw new ClientException("No such document: " + ref);
        }
        return found;
    }

    public DocumentModel getDocument(DocumentRef ref) throws ClientException {
        DocumentModel doc = resolve(ref);
        if (!hasPermission(principal, ref, "Read")) {
            throw new DocumentSecurityException("Privilege 'Read' is not granted to '" + principal.getName() + "' on " + ref);
        }
        return doc;
    }

    /** The first entry for the principal, one of its groups or Everyone that covers the permission decides. */
    public boolean hasPermission(Principal user, DocumentRef ref, String permission) throws ClientException {
        DocumentModel doc = resolve(ref);
        if (user instanceof NuxeoPrincipal && ((NuxeoPrincipal) user).isAdministrator()) {
            return true;
        }
        Set<String> ids = new HashSet<String>(List.of(user.getName(), "Everyone"));
        if (user instanceof NuxeoPrincipal) {
            ids.addAll(((NuxeoPrincipal) user).getGroups());
        }
        PermissionProvider permissions = Framework.getService(PermissionProvider.class);
        for (ACE ace : doc.getACP().getMergedACLs("merged").getACEs()) {
            if (ids.contains(ace.getUsername()) && permissions.covers(ace.getPermission(), permission)) {
                return ace.isGranted();
            }
        }
        return false;
    }

    /** The documents, the root aside, that this session may read: what its queries run over. */
    public DocumentModelList getReadableDocuments() throws ClientException {
        DocumentModelList docs = new DocumentModelListImpl();
        for (DocumentModel doc : repository.documents.values()) {
            if (doc.parent != null && hasPermission(principal, doc.getRef(), "Read")) {
                docs.add(doc);
            }
        }
        return docs;
    }

    public DocumentModelList getProxies(DocumentRef docRef, DocumentRef folderRef) throws ClientException {
        DocumentModelList proxies = new DocumentModelListImpl();
        for (DocumentModel doc : repository.documents.values()) {
            if (doc.source != null && doc.source.getRef().equals(docRef)
                    && (folderRef == null || folderRef.equals(doc.getParentRef()))
                    && hasPermission(principal, doc.getRef(), "Read")) {
                proxies.add(doc);
            }
        }
        return proxies;
    }

    /** Creates a proxy of the document in the section, replacing the earlier ones when overwriting. */
    public DocumentModel publishDocument(DocumentModel doc, DocumentModel section, boolean overwriteExistingProxy)
            throws ClientException {
        DocumentModel source = resolve(doc.getRef());
        DocumentModel target = resolve(section.getRef());
        if (overwriteExistingProxy) {
            repository.documents.values().removeIf(d -> d.source == source && d.parent == target);
        }
        DocumentModel proxy = new DocumentModel(source.getType());
        // The proxy shares the live document's data models, unlike Nuxeo, which first checks in a
        // version and points the proxy at that version.
        proxy.dataModels = source.dataModels;
        proxy.source = source;
        return add(proxy, target, source.name);
    }

    /** Without overwriting, the entries are added to the lists of the same names. */
    public void setACP(DocumentRef ref, ACP acp, boolean overwrite) throws ClientException {
        // No permission is checked here, unlike Nuxeo, where changing a document's ACP needs
        // WriteSecurity on it.
        DocumentModel doc = resolve(ref);
        if (overwrite || doc.acp == null) {
            doc.acp = new ACP();
        }
        for (ACL acl : acp.getACLs()) {
            ACL existing = doc.acp.getACL(acl.getName());
            if (existing == null) {
                doc.acp.addACL(existing = new ACL(acl.getName()));
            }
            for (ACE ace : acl) {
                if (!existing.contains(ace)) {
                    existing.add(ace);
                }
            }
        }
    }

    public DocumentModel createDocumentModel(String parentPath, String name, String type) {
        DocumentModel doc = new DocumentModel(type);
        doc.name = name;
        doc.parentPath = parentPath;
        return doc;
    }

    public DocumentModel createDocument(DocumentModel model) throws ClientException {
        for (String field : new String[] { "major_version", "minor_version" }) {
            if (model.hasFacet("Versionable") && model.getProperty("uid", field) == null) {
                model.setProperty("uid", field, 0L);
            }
        }
        // No permission is checked on the parent, unlike Nuxeo, where creating a child needs
        // AddChildren on the parent.
        return add(model, resolve(new PathRef(model.parentPath)), model.name);
    }

    private DocumentModel add(DocumentModel doc, DocumentModel parent, String name) {
        doc.id = UUID.randomUUID().toString();
        doc.name = name;
        doc.parent = parent;
        doc.path = (parent.parent == null ? "" : parent.path) + "/" + name;
        repository.documents.put(doc.id, doc);
        return doc;
    }

    /** Documents are stored as soon as they are created. */
    public void save() {
    }
}
