// Stand-in for the Nuxeo host: one named value of a serialized document.
package org.nuxeo.ecm.platform.syndication.serializer;

public class ResultField {

    private final String name;

    private final String value;

    public ResultField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
