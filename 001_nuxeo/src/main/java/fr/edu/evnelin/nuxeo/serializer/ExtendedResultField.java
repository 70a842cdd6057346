package fr.edu.evnelin.nuxeo.serializer;

import java.util.List;

import org.nuxeo.ecm.platform.syndication.serializer.ResultField;

/**
 * A result field holding one value with an optional id (the raw value behind a linked label), or a
 * list of values with their ids.
 */
public class ExtendedResultField extends ResultField {

    private String id;

    private List<String> values;

    private List<String> ids;

    public ExtendedResultField(String name, String value) {
        super(name, value);
    }

    public ExtendedResultField(String name, String value, String id) {
        super(name, value);
        this.id = id;
    }

    public ExtendedResultField(String name, List<String> values, List<String> ids) {
        super(name, null);
        this.values = values;
        this.ids = ids;
    }

    public String getId() {
        return id;
    }

    public List<String> getValues() {
        return values;
    }

    public List<String> getIds() {
        return ids;
    }

    public boolean isMultiValued() {
        return values != null;
    }
}
