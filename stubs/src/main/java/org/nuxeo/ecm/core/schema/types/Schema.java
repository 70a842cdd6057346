// Stand-in for the Nuxeo host: a schema, its prefix and its fields.
package org.nuxeo.ecm.core.schema.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Schema {

    private final String name;

    private final Map<String, Field> fields = new HashMap<String, Field>();

    private final List<String> complexLists = new ArrayList<String>();

    /** The fields are named with a trailing "*" for a list of strings, "[]" for a list of complex values. */
    public Schema(String name, String... fieldNames) {
        this.name = name;
        for (String field : fieldNames) {
            String fieldName = field.replaceAll("\\*|\\[]", "");
            fields.put(fieldName, new Field(new Type(fieldName.equals(field))));
            if (field.endsWith("[]")) {
                complexLists.add(fieldName);
            }
        }
    }

    /** The lists of complex values, empty rather than unset in a new document. */
    public List<String> getComplexLists() {
        return complexLists;
    }

    public String getName() {
        return name;
    }

    public Field getField(String name) {
        return fields.get(name);
    }
}
