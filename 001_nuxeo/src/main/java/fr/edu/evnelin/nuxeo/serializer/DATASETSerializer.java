package fr.edu.evnelin.nuxeo.serializer;

import fr.edu.evnelin.nuxeo.linker.api.FieldLinkService;
import fr.edu.evnelin.nuxeo.restAPI.DatasetResultSummary;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.security.ACE;
import org.nuxeo.ecm.core.api.security.ACL;
import org.nuxeo.ecm.core.api.security.ACP;
import org.nuxeo.ecm.core.api.security.PermissionProvider;
import org.nuxeo.ecm.core.schema.SchemaManager;
import org.nuxeo.ecm.core.schema.types.Schema;
import org.nuxeo.ecm.platform.syndication.serializer.AbstractDocumentModelSerializer;
import org.nuxeo.ecm.platform.ui.web.tag.fn.DocumentModelFunctions;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.data.Response;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Writes a document list as XML. A dataset root holds a pager, a summary with the base link, and
 * one data node per document whose content follows the requested columns.
 */
public class DATASETSerializer extends AbstractDocumentModelSerializer {

    private static Log log = LogFactory.getLog(DATASETSerializer.class);

    private static final String rootNodeName = "dataset";

    private static final String docNodeName = "data";

    private static final String fieldNodeName = "field";

    private static final String valueNodeName = "value";

    private static final String file = "ecm:file";

    private static final String otherfiles = "ecm:files";

    private static final String version = "ecm:version";

    private static final String acls = "ecm:acls";

    // One per serializer, as a SimpleDateFormat must not be shared between threads.
    private final DateFormat dateFormat = new SimpleDateFormat(
            "dd/MM/yyyy");

    protected static String SchemaDelimiter = ":";

    private CoreSession session;

    private SchemaManager schemaManager;
    
    private FieldLinkService fieldLinkService;

    protected UserManager userManager;

    /**
     * Get field from any schema. Handles schema:field[index] or just field
     */
    @Override
    protected ExtendedResultField getDocumentProperty(DocumentModel doc,
            String colDef) throws ClientException {
        ExtendedResultField res = null;
        if (colDef.equals("url")) {
            String url = getDocumentURL(doc);
            return new ExtendedResultField("url", url);
        }
        // "path" and "author" must match exactly; ecm:version below is matched by substring.
        if (colDef.equals("path")) {
            String path = doc.getPath().toString();
            return new ExtendedResultField("path", path);
        }
        if (colDef.equals("type")) {
            String type = doc.getType();
            return new ExtendedResultField("type",type);
        }
        if (colDef.equals("currentLifecycleState")) {
            String state = doc.getCurrentLifeCycleState();
            return new ExtendedResultField("currentLifecycleState",state);
        }
        if (colDef.equals("author")) {
            String authorLogin = (String) doc.getProperty("dublincore", "creator");
            // Any failure while resolving the full name falls back to the creator login.
            try {//si résolution de nom d'utilisateur
                String author = getFullUserName(authorLogin);
                return new ExtendedResultField("author", author);
            } catch (Exception e) {
                return new ExtendedResultField("author", authorLogin); //Sinon retour à la donnée initiale
            }
            
        }
        if (colDef.contains(version)) {
            String version = "";
            // Major 2 and minor 1 give "2.1". Documents without the Versionable facet get an empty
            // string.
            if (doc.hasFacet("Versionable")) {
                version = doc.getProperty("uid", "major_version") + "."
                        + doc.getProperty("uid", "minor_version");
            }
            return new ExtendedResultField("ecm:version", version);
        }
        // todo : traiter le cas ou <aucun schema> :name et préférer résoudre
        // quand deux schémas sont en conflit
        if (!colDef.contains(SchemaDelimiter)) {
            String result= null ;
            // The value of the first schema in getSchemas() order that has the field set is kept.
            for (String schemaName : doc.getSchemas()) {
               result= (String) doc.getProperty(schemaName, colDef);
               if (result != null) break;
            }
            return new ExtendedResultField(colDef, result);
        }
        // Split on the literal colon: "dc:title" gives ["dc", "title"]. "a:b:c" gives three parts
        // and ends in the empty field below.
        String[] params = colDef.split("\\" + SchemaDelimiter);
        if (params.length == 2) {
            String schemaName = params[0].trim();
            String fieldName = params[1].trim();
            // A known prefix is turned into its schema name. Any other text is used as a schema
            // name unchanged.
            Schema schema = getSchemaManager().getSchemaFromPrefix(schemaName);
            if (schema != null) {
                schemaName = schema.getName();
            }
            if (fieldName.contains("[")) {
                int pos = fieldName.indexOf("[");
                // The digits between '[' and ']' are the index: "subjects[12]" gives 12. An index
                // past the end of the list throws.
                String sIndex = fieldName.substring(pos + 1, fieldName.indexOf("]"));
                String realFieldName = fieldName.substring(0, pos);
                Object[] values = (Object[]) doc.getProperty(schemaName,realFieldName);
                List<Object> list = (values != null) ? Arrays.asList(values) : null;
                if ((list != null) && (!list.isEmpty())) {
                    String id = list.get(Integer.parseInt(sIndex)).toString();
                    return new ExtendedResultField(fieldName, getLinkedValue(
                            session, schemaName, realFieldName, id), id);
                }
                // A null result makes serialize leave this column out for the document.
                return null;
            } else {
                Object property = doc.getProperty(schemaName, fieldName);
                if (property instanceof String) {
                    res = new ExtendedResultField(fieldName, getLinkedValue(
                            session, schemaName, fieldName, (String) property),
                            (String) property);
                } else if (property instanceof Long) {
                    res = new ExtendedResultField(fieldName,
                            property.toString());
                } else if (property instanceof Calendar) {
                    // 5 March 2010 gives "05/03/2010".
                    String date = dateFormat.format(((Calendar) property)
                            .getTime());
                    res = new ExtendedResultField(fieldName, date);
                } else if (property instanceof Object[]) {
                    // Array values must be a String[] for this cast.
                    List<String> list = Arrays.asList((String[]) property);
                    res = new ExtendedResultField(fieldName, getLinkedValue(
                            session, schemaName, fieldName, list), list);
                } else if (property instanceof List) {
                    List<String> list = (List<String>) property;
                    res = new ExtendedResultField(fieldName, getLinkedValue(
                            session, schemaName, fieldName, list), list);
                } else {
                    // other types (e.g. complex fields) give an empty value
                    res = new ExtendedResultField(fieldName, (String) null);
                }
            }

        } else {
            // A definition with the delimiter but not exactly two parts gives a field named after
            // the whole definition, with no value.
            res = new ExtendedResultField(colDef, (String) null);
        }
        return res;
    }

    /**
     * Output XML serialization for a collection of Documents with specified
     * column definition
     * 
     * @param session
     *            The Nuxeo CORE session
     * @param summary
     *            The summary context
     * @param docList
     *            The documents list
     * @param columnsDefinition
     *            Comma-separated column descriptions in the response and their order
     * @param res
     *            The response receiving the XML entity
     * @param req
     *            The request handler
     * @throws org.nuxeo.ecm.core.api.ClientException
     *             Thrown if anything went wrong
     */
    public void serialize(CoreSession session, DatasetResultSummary summary,
            DocumentModelList docList, String columnsDefinition, Response res,
            HttpServletRequest req) throws ClientException {

        // Spaces around the commas are dropped, so " ecm:file" is recognised as ecm:file.
        String xml = serialize(session, summary, docList, Arrays.asList(columnsDefinition.trim().split("\\s*,\\s*")), req);
        res.setEntity(xml, MediaType.TEXT_XML);
        res.getEntity().setCharacterSet(CharacterSet.UTF_8);
    }
    

    /**
     * Output XML serialization for a collection of Documents with specified
     * column definition
     * 
     * @param session
     *            The Nuxeo CORE session
     * @param summary
     *            The summary context
     * @param docList
     *            The documents list
     * @param columnsDefinition
     *            List of column description in the response and its order
     * @param req
     *            The request handler
     * @throws org.nuxeo.ecm.core.api.ClientException
     *             Thrown if anything went wrong
     */
    public String serialize(CoreSession session, DatasetResultSummary summary,
            DocumentModelList docList, List<String> columnsDefinition, HttpServletRequest req)
            throws ClientException {

        // A null list yields this plain string, not XML. The calling overload still labels it
        // text/xml.
        if (docList == null)
            return "empty result";

        // Kept in a field because getDocumentProperty reads it for linked values. Calls on one
        // instance must not overlap.
        this.session = session;
        Element current, child;
        DOMDocumentFactory domfactory = new DOMDocumentFactory();
        // DOMDocument implements both dom4j and W3C DOM. The tree is built through W3C calls and
        // printed with dom4j's asXML().
        DOMDocument result = (DOMDocument) domfactory.createDocument();
        // create root node
        current = result.createElement(rootNodeName);
        // The root must be set through dom4j. The element created by the W3C call is also a dom4j
        // element.
        result.setRootElement((org.dom4j.Element) current);
        // create results summary page
        Element pagesElement = result.createElement("pager");
        pagesElement.setAttribute("total", Long.toString(summary.getTotal()));
        pagesElement.setAttribute("start", Long.toString(summary.getStart()));
        pagesElement
                .setAttribute("pagesize", Long.toString(summary.getPageSize()));
        pagesElement.setAttribute("currentPage",
                Long.toString(summary.getPageNumber()));
        pagesElement.setAttribute("pages", Long.toString(summary.getPages()));
        current.appendChild(pagesElement);
        // create summary element with base URL
        Element summaryElement = result.createElement("summary");
        summaryElement.setAttribute("base", summary.getLink());
        current.appendChild(summaryElement);

        // for each document create a data node
        for (DocumentModel doc : docList) {
            Element el = result.createElement(docNodeName);
            el.setAttribute("id", doc.getId());
            if (columnsDefinition.contains(file)
                    && doc.hasSchema("file")) {
                Element file = result.createElement("file");
                String filename = (String) doc.getProperty("file", "filename");
                file.setAttribute("url",
                        DocumentModelFunctions.fileUrl("downloadFile", doc, "blobholder:0", filename));
                file.setAttribute("filename", filename);
                file.setAttribute("icon", DocumentModelFunctions.iconPath(doc));
                el.appendChild(file);
            }
            if (columnsDefinition.contains(otherfiles)
                    && doc.hasSchema("files")) {
                Element files = result.createElement("files");
                List<Object> listFiles = (List<Object>) doc.getProperty(
                        "files", "files");
                for (int i = 0; i < listFiles.size(); i++) {
                    Map<String, Object> blob = (Map<String, Object>) listFiles
                            .get(i);
                    Element file = result.createElement("file");
                    String filename = (String) blob.get("filename");
                    // Index i points the URL at this entry of files:files, so links follow list
                    // order.
                    file.setAttribute(
                            "url",
                            DocumentModelFunctions.complexFileUrl("downloadFile", doc, "files:files",
                                    i, "file", filename));
                    file.setAttribute("filename", filename);
                    file.setAttribute("icon",
                            DocumentModelFunctions.fileIconPath((Blob) blob.get("file")));
                    files.appendChild(file);
                }
                el.appendChild(files);
            }
            //Permission
            if (columnsDefinition.contains(acls)) {
                ACP acp = doc.getACP();
                String users[] = getUsersForReadPermission(acp);
                Element readers = result.createElement("readers");
                for (String user : users) {
                    Element reader = result.createElement("reader");
                    Text text = result.createTextNode(user);
                    reader.appendChild(text);
                    readers.appendChild(reader);
                }
                el.appendChild(readers);
            }
            for (String colDef : columnsDefinition) {
                // These three columns were already rendered above as file, files and readers
                // elements, not as field nodes.
                if (!colDef.equals(file) && !colDef.equals(otherfiles) && !colDef.equals(acls)) {
                    // generate simple properties (child nodes of data node
                    // containing property name and its value)
                    ExtendedResultField res = this.getDocumentProperty(doc,
                            colDef);
                    if (res != null) {
                        // The url column becomes an attribute of the data node instead of a field.
                        if (colDef.equals("url")) {
                            el.setAttribute("url", res.getValue());
                        } else {
                            child = result.createElement(fieldNodeName);
                            child.setAttribute("name", res.getName());
                            if (res.isMultiValued()) {
                                child.setAttribute("type", "multi");
                                for (int i = 0; i < res.getValues().size(); i++) {
                                    Element subchild = result.createElement(valueNodeName);
                                    // Ids are matched to values by position. A null, short or
                                    // null-holding id list leaves the affected value nodes without
                                    // an id.
                                    if ((res.getIds() != null)
                                            && (res.getIds().size() > i)
                                            && (res.getIds().get(i) != null)) {
                                        subchild.setAttribute("id", res.getIds().get(i));
                                    }
                                    // Wrap value in a CDATA section
                                    CDATASection value = result
                                            .createCDATASection(res.getValues().get(i));
                                    subchild.appendChild(value);
                                    child.appendChild(subchild);
                                }
                            } else {
                                Element subchild = result.createElement(valueNodeName);
                                if (res.getId() != null) {
                                    subchild.setAttribute("id", res.getId());
                                }
                                // Wrap value in a CDATA section
                                CDATASection value = result
                                        .createCDATASection(res.getValue());
                                subchild.appendChild(value);
                                child.appendChild(subchild);
                            }
                            el.appendChild(child);
                        }
                    }
                }
            }
            // add document node to the root node of the document
            current.appendChild(el);
        }

        return result.asXML();
    }

    /**
     * Return the linked values for each key of the list
     */
    private List<String> getLinkedValue(CoreSession session,
            String schemaName, String fieldName, List<String> values) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof String) {
                labels.add(getLinkedValue(session, schemaName, fieldName,
                        (String) value));
            } else {
                // Non-String entries are output as their toString() text, without a linked-value
                // lookup.
                labels.add(value.toString());
            }
        }
        return labels;
    }

    private SchemaManager getSchemaManager() {
        if (schemaManager == null) {
            schemaManager = Framework.getLocalService(SchemaManager.class);
        }
        return schemaManager;
    }

    private FieldLinkService getFieldLinkService() {
        // Returns null when the lookup fails. The field stays null, so the next call tries again.
        if(fieldLinkService == null) {            
            try {
                fieldLinkService = Framework.getService(FieldLinkService.class);                
            }catch(Exception e){
                log.error("FieldLink Service injoignable");
            }        
        }
        return fieldLinkService;
    }

    private UserManager getUserManager() {
        // Returns null when the lookup fails. The next call tries again.
        if(userManager == null) {            
            try {
                userManager = Framework.getService(UserManager.class);                
            }catch(Exception e){
                log.error("UserManager injoignable");
            }        
        }
        return userManager;
    }
    /**
     * Return the value of the linked property using a key value
     */
    private  String getLinkedValue(CoreSession session, String schemaName,
            String fieldName, String value) {
        return getFieldLinkService().getLinkedValue(session, schemaName, fieldName, value);
    }

    /**
     * Returns the leaf permissions of the given permission. This method is
     * recursive.
     * 
     * @param perm
     *            the permission to check
     */
    protected List<String> getLeafPermissions(String perm) throws ClientException {
        ArrayList<String> permissions = new ArrayList<String>();
        PermissionProvider permissionProvider;
        try {
            permissionProvider = Framework
                    .getService(PermissionProvider.class);
        } catch (Exception e) {
            throw new Error("An unexpected error occured", e);
        }

        String[] subpermissions = permissionProvider.getSubPermissions(perm);
        // A permission without sub-permissions is its own leaf. Otherwise the leaves of each
        // sub-permission are gathered, so a leaf shared by two branches appears twice.
        if (subpermissions == null || subpermissions.length <= 0) {
            permissions.add(perm);
            return permissions;
        } else {
            for (String subperm : subpermissions) {
                permissions.addAll(getLeafPermissions(subperm));
            }
            return permissions;
        }
    }

    /**
     * Returns the groups to which the Read permission is granted on the
     * merged ACLs, administrators groups excluded; "Everyone" is returned as
     * "Tout le monde".
     */
    public String[] getUsersForReadPermission(ACP acp) {

        HashSet<String> groups = new HashSet<String>();
        ACL merged = acp.getMergedACLs("merged");

        // first collect the ACEs covering the Read permission
        ArrayList<ACE> filteredACEbyPerm = new ArrayList<ACE>();
        final String permission = "Read";

        List<String> currentPermissions = null;
        try {
            currentPermissions = getLeafPermissions(permission);
            // ACEs are read in merged-ACL order and the first one that covers Read decides for a
            // name. A Read-covering denial to Everyone ends the reading: the ACEs before it stand,
            // those after it (e.g. inherited ones behind a blocked inheritance) no longer apply.
            HashSet<String> decided = new HashSet<String>();
            for (ACE ace : merged.getACEs()) {
                List<String> acePermissions = getLeafPermissions(ace.getPermission());
                // Everything is replaced by the full permission list, so it covers Read whatever
                // its own sub-permissions are.
                if ("Everything".equals(ace.getPermission())) {
                    try {
                        acePermissions = Arrays.asList(Framework.getService(PermissionProvider.class).getPermissions());
                    } catch (Exception e) {
                        throw new Error("An unexpected error occured", e);
                    }
                }
                // An ACE counts only when its leaf permissions include every leaf of Read. Denials
                // to Everyone are never collected, so an Everyone entry that reaches the next loop
                // is always a grant.
                if (acePermissions.containsAll(currentPermissions)) {
                    if ("Everyone".equals(ace.getUsername())
                            && !ace.isGranted()) {
                        break;
                    } else if (decided.add(ace.getUsername())) {
                        filteredACEbyPerm.add(ace);
                    }
                }
            }
        } catch (ClientException e2) {
            // Permission lookup failures surface as Error, not ClientException.
            throw new Error("An unexpected error occured", e2);
        }

        for (ACE ace : filteredACEbyPerm) {
            // user or group?
            try {
                String aceUsername = ace.getUsername();
                if ("Everyone".equals(aceUsername)) {
                    groups.add("Tout le monde");
                } else if (ace.isGranted() && getUserManager().getGroup(aceUsername) != null) {
                    List<String> admins = getUserManager().getAdministratorsGroups();
                    if (!admins.contains(aceUsername)) {
                            groups.add(aceUsername);
                    }
                }
            } catch (Exception e) {
                throw new Error(
                        "An unexpected error occured while getting user ids", e);
            }
        }

        // The set removes duplicate names and gives no fixed order.
        return groups.toArray(new String[groups.size()]);
    }

}
