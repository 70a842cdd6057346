// Stand-in for the Nuxeo host: a schema, its prefix and its fields.
package org.nuxeo.ecm.core.schema.types;

import java.util.HashMap;
import java.util.Map;

public class Schema {

    private final String name;

    private final Map<String, Field> fields = new HashMap<String, Field>();

    /** The fields are named with a trailing "*" for a list. */
    public Schema(String name, String... fieldNames) {
        this.name = name;
        for (String field : fieldNames) {
            boolean list = field.endsWith("*");
            fields.put(list ? field.substring(0, field.length() - 1) : field, new Field(new Type(!list)));
        }
    }

    public String getName() {
        return name;
    }

    public Field getField(String name) {
        return fields.get(name);
    }
}
