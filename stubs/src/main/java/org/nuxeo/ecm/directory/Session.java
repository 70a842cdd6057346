// Stand-in for the Nuxeo host: a session on an in-memory directory.
package org.nuxeo.ecm.directory;

import java.util.Map;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.DocumentModel;

public class Session {

    private final String schema;

    private final Map<String, DocumentModel> entries;

    public Session(String schema, Map<String, DocumentModel> entries) {
        this.schema = schema;
        this.entries = entries;
    }

    /** The entry of that id, or null. */
    public DocumentModel getEntry(String id) {
        return entries.get(id);
    }

    /** Creates an entry of the directory's schema from the field values, "id" among them. */
    public DocumentModel createEntry(Map<String, Object> fieldMap) throws ClientException {
        DocumentModel entry = new DocumentModel(schema);
        for (Map.Entry<String, Object> field : fieldMap.entrySet()) {
            entry.setProperty(schema, field.getKey(), field.getValue());
        }
        entries.put((String) fieldMap.get("id"), entry);
        return entry;
    }

    public void close() throws DirectoryException {
    }
}
