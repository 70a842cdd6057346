// Stand-in for the Nuxeo host: in-memory directories, each with its schema and entries.
package org.nuxeo.ecm.directory.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.directory.DirectoryException;
import org.nuxeo.ecm.directory.Session;

public class DirectoryService {

    private final Map<String, String> schemas = new HashMap<String, String>();

    private final Map<String, Map<String, DocumentModel>> entries = new HashMap<String, Map<String, DocumentModel>>();

    /** Declares an empty directory whose entries carry the schema, "vocabulary" or "xvocabulary". */
    public void registerDirectory(String name, String schema) {
        schemas.put(name, schema);
        entries.put(name, new LinkedHashMap<String, DocumentModel>());
    }

    public Session open(String name) throws DirectoryException {
        if (!schemas.containsKey(name)) {
            throw new DirectoryException("No directory " + name);
        }
        return new Session(schemas.get(name), entries.get(name));
    }
}
