/*
 * Exposes a schema's name and its link settings for each field, looked up by field name.
 */
package fr.edu.evnelin.nuxeo.linker.api;

import java.util.Map;

public interface SchemaLink {

	String getSchemaName();

	Map<String, FieldLinks> getFields();

	FieldLinks getFieldLinks(String fieldName);
}
