/*
 * Maps one XML schema element to its name and field elements, and is the SchemaLink stored in the
 * service registry, answering field lookups from a map built from those fields.
 */
package fr.edu.evnelin.nuxeo.linker.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nuxeo.common.xmap.annotation.XNode;
import org.nuxeo.common.xmap.annotation.XNodeList;
import org.nuxeo.common.xmap.annotation.XObject;

@XObject("schema")
public class SchemaDescriptor implements SchemaLink {

	@XNode("@name")
	private String schemaName;

	@XNodeList(value = "field", type = ArrayList.class, componentType = FieldDescriptor.class)
	private List<FieldDescriptor> fields;

	private Map<String, FieldLinks> fieldLinks;

	/**
	 * Built once on the first call and cached, so later changes to fields are not seen; a
	 * duplicate field name keeps the last entry, and no fields gives an empty map.
	 */
	public Map<String, FieldLinks> getFields() {
		if (this.fieldLinks == null) {
			this.fieldLinks = new HashMap<String, FieldLinks>();
			if (this.fields != null) {
				for (FieldDescriptor fieldDescriptor : this.fields) {
					fieldLinks.put(fieldDescriptor.getFieldLinks().getName(), fieldDescriptor.getFieldLinks());
				}
			}
		}

		return this.fieldLinks;
	}

	public String getSchemaName() {
		return this.schemaName;
	}

	public FieldLinks getFieldLinks(String fieldName) {
		return this.getFields().get(fieldName);
	}

}
