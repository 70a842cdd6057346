package fr.edu.evnelin.nuxeo.linker.api;

import java.util.List;

/**
 * Links of one field: the directories of its vocabulary levels, a directory tree giving them, or
 * the xpath of the property read from the document at the value's path.
 */
public class FieldLinks {

	private final String name;

	private List<String> directories;

	private String directoryTree;

	private String docField;

	public FieldLinks(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<String> getDirectories() {
		return directories;
	}

	public void setDirectories(List<String> directories) {
		this.directories = directories;
	}

	public String getDirectoryTree() {
		return directoryTree;
	}

	public void setDirectoryTree(String directoryTree) {
		this.directoryTree = directoryTree;
	}

	public String getDocField() {
		return docField;
	}

	public void setDocField(String docField) {
		this.docField = docField;
	}
}
