// Stand-in for the Nuxeo host: the default schemas with their prefixes, and the document types
// with their schemas and facets.
package org.nuxeo.ecm.core.schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nuxeo.ecm.core.schema.types.Schema;

public class SchemaManager {

    private final Map<String, Schema> schemas = new HashMap<String, Schema>();

    private final Map<String, Schema> prefixes = new HashMap<String, Schema>();

    private final Map<String, List<String>> typeSchemas = new HashMap<String, List<String>>();

    private final Map<String, List<String>> typeFacets = new HashMap<String, List<String>>();

    /**
     * A fixed set of schemas and types, where Nuxeo registers them from contributions; several
     * schemas here have fewer fields than Nuxeo's, dublincore lacking language and rights, and
     * Note and Picture lack their note and picture schemas.
     */
    public SchemaManager() {
        schema("common", "common", "icon");
        schema("dublincore", "dc", "title", "description", "creator", "created", "modified", "nature", "coverage",
                "source", "subjects*", "contributors*");
        schema("uid", "uid", "uid", "major_version", "minor_version");
        schema("file", "file", "filename", "content");
        schema("files", "files", "files[]");
        schema("vocabulary", "vocabulary", "id", "label", "obsolete", "ordering");
        schema("xvocabulary", "xvocabulary", "id", "label", "parent", "obsolete", "ordering");
        List<String> folder = List.of("common", "dublincore");
        type("Root", List.of("common"), "Folderish");
        for (String folderish : new String[] { "Domain", "WorkspaceRoot", "Workspace", "Folder", "SectionRoot", "Section" }) {
            type(folderish, folder, "Folderish");
        }
        type("File", List.of("common", "dublincore", "uid", "file", "files"), "Versionable");
        type("Note", List.of("common", "dublincore", "uid", "files"), "Versionable");
        type("Picture", List.of("common", "dublincore", "uid", "file"), "Versionable");
        type("AdvancedSearch", folder);
        type("vocabulary", List.of("vocabulary"));
        type("xvocabulary", List.of("xvocabulary"));
    }

    private void schema(String name, String prefix, String... fields) {
        Schema schema = new Schema(name, fields);
        schemas.put(name, schema);
        prefixes.put(prefix, schema);
    }

    private void type(String name, List<String> schemaNames, String... facets) {
        typeSchemas.put(name, schemaNames);
        typeFacets.put(name, List.of(facets));
    }

    public Schema getSchema(String name) {
        return schemas.get(name);
    }

    public Schema getSchemaFromPrefix(String prefix) {
        return prefixes.get(prefix);
    }

    /** The schemas of a document type; none for an unknown type. */
    public List<String> getTypeSchemas(String type) {
        return typeSchemas.getOrDefault(type, List.of());
    }

    public List<String> getTypeFacets(String type) {
        return typeFacets.getOrDefault(type, List.of());
    }
}
