// Stand-in for the Nuxeo host: the values of one schema in a document.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.nuxeo.ecm.core.schema.types.Schema;

public class DataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    final transient Schema schema;

    private final Map<String, Object> data = new HashMap<String, Object>();

    DataModel(Schema schema) {
        this.schema = schema;
        for (String list : schema.getComplexLists()) {
            data.put(list, new ArrayList<Object>());
        }
    }

    public Object getData(String field) {
        return data.get(field);
    }

    /**
     * Stores a value under any field name without checking the schema, whereas Nuxeo rejects
     * fields the schema lacks.
     */
    public void setData(String field, Object value) {
        data.put(field, value);
    }

    public Map<String, Object> getMap() {
        return data;
    }
}
