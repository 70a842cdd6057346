// Stand-in for the Nuxeo host: a document, its schemas' values, its place in the tree and its
// local access control.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nuxeo.common.utils.Path;
import org.nuxeo.ecm.core.api.model.PropertyException;
import org.nuxeo.ecm.core.api.security.ACL;
import org.nuxeo.ecm.core.api.security.ACP;
import org.nuxeo.ecm.core.schema.SchemaManager;
import org.nuxeo.ecm.core.schema.types.Schema;
import org.nuxeo.runtime.api.Framework;

public class DocumentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    String id;

    String name;

    String path;

    /** The path of the parent of a document model that is not created yet. */
    String parentPath;

    DocumentModel parent;

    /** The published document, for a proxy. */
    DocumentModel source;

    ACP acp;

    Map<String, DataModel> dataModels = new LinkedHashMap<String, DataModel>();

    private final String type;

    private final List<String> facets;

    public DocumentModel(String type) {
        SchemaManager schemaManager = Framework.getLocalService(SchemaManager.class);
        this.type = type;
        for (String schema : schemaManager.getTypeSchemas(type)) {
            dataModels.put(schema, new DataModel(schemaManager.getSchema(schema)));
        }
        this.facets = schemaManager.getTypeFacets(type);
    }

    public String getId() {
        return id;
    }

    public DocumentRef getRef() {
        return id == null ? null : new IdRef(id);
    }

    public DocumentRef getParentRef() {
        return parent == null ? null : parent.getRef();
    }

    public String getType() {
        return type;
    }

    public String getPathAsString() {
        return path;
    }

    public Path getPath() {
        return new Path(path);
    }

    public String getCurrentLifeCycleState() {
        return "project";
    }

    public boolean hasFacet(String facet) {
        return facets.contains(facet);
    }

    public boolean hasSchema(String schema) {
        return dataModels.containsKey(schema);
    }

    public String[] getSchemas() {
        return dataModels.keySet().toArray(new String[0]);
    }

    public DataModel getDataModel(String schema) {
        return dataModels.get(schema);
    }

    public Map<String, DataModel> getDataModels() {
        return dataModels;
    }

    /** Null for a schema that the document lacks or a field that is not set. */
    public Object getProperty(String schema, String field) {
        DataModel dataModel = dataModels.get(schema);
        return dataModel == null ? null : dataModel.getData(field);
    }

    public void setProperty(String schema, String field, Object value) throws ClientException {
        DataModel dataModel = dataModels.get(schema);
        if (dataModel == null || dataModel.schema.getField(field) == null) {
            throw new PropertyException("No property " + schema + ":" + field + " on a " + type);
        }
        dataModel.setData(field, value);
    }

    /** The value of a "prefix:field" property. */
    public Serializable getPropertyValue(String xpath) throws PropertyException {
        String[] parts = xpath.split(":", 2);
        Schema schema = parts.length < 2 ? null
                : Framework.getLocalService(SchemaManager.class).getSchemaFromPrefix(parts[0]);
        DataModel dataModel = schema == null ? null : dataModels.get(schema.getName());
        if (dataModel == null || schema.getField(parts[1]) == null) {
            throw new PropertyException("No property " + xpath + " on a " + type);
        }
        return (Serializable) dataModel.getData(parts[1]);
    }

    /** The local lists, then one "inherited" list of the entries of the parents, nearest first. */
    public ACP getACP() {
        ACP result = new ACP();
        if (acp != null) {
            for (ACL acl : acp.getACLs()) {
                result.addACL(acl);
            }
        }
        ACL inherited = new ACL("inherited");
        for (DocumentModel ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
            if (ancestor.acp != null) {
                inherited.addAll(ancestor.acp.getMergedACLs("inherited"));
            }
        }
        if (!inherited.isEmpty()) {
            result.addACL(inherited);
        }
        return result;
    }

    /**
     * Documents here are read straight from the repository, not through the session that fetched
     * them, so there is nothing to load or unbind.
     */
    public void detach(boolean loadAll) {
    }

    @Override
    public String toString() {
        return type + " " + path;
    }
}
