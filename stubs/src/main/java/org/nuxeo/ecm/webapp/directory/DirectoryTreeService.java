// Stand-in for the Nuxeo host: the directory trees contributed to its "trees" point.
package org.nuxeo.ecm.webapp.directory;

import java.util.HashMap;
import java.util.Map;

import org.nuxeo.runtime.model.ComponentInstance;
import org.nuxeo.runtime.model.DefaultComponent;

public class DirectoryTreeService extends DefaultComponent {

    public static final String NAME = "org.nuxeo.ecm.webapp.directory.DirectoryTreeService";

    private final Map<String, DirectoryTreeDescriptor> trees = new HashMap<String, DirectoryTreeDescriptor>();

    @Override
    public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) {
        DirectoryTreeDescriptor tree = (DirectoryTreeDescriptor) contribution;
        trees.put(tree.name, tree);
    }

    public DirectoryTreeDescriptor getDirectoryTreeDescriptor(String name) {
        return trees.get(name);
    }
}
