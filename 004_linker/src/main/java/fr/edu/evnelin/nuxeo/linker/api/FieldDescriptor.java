/*
 * Maps one XML field element to its name attribute, directory children, directoryTree child and
 * linkedProperty attribute, and getFieldLinks copies these into a new FieldLinks object on every
 * call.
 */
package fr.edu.evnelin.nuxeo.linker.api;

import java.util.ArrayList;
import java.util.List;

import org.nuxeo.common.xmap.annotation.XNode;
import org.nuxeo.common.xmap.annotation.XNodeList;
import org.nuxeo.common.xmap.annotation.XObject;

@XObject("field")
public class FieldDescriptor {

	@XNode("@name")
	private String name;

	@XNodeList(value = "directory", type = ArrayList.class, componentType = String.class)
	private List<String> directories;

	@XNode("directoryTree")
	private String directoryTree;

	@XNode("@linkedProperty")
	private String docField;

	public FieldLinks getFieldLinks() {
		FieldLinks res = new FieldLinks(this.name);
		res.setDirectories(directories);
		res.setDocField(docField);
		res.setDirectoryTree(directoryTree);

		return res;
	}
}
