// Stand-in for the Nuxeo host: a <directoryTree> contribution, its directories one a level.
package org.nuxeo.ecm.webapp.directory;

import java.util.ArrayList;
import java.util.List;

import org.nuxeo.common.xmap.annotation.XNode;
import org.nuxeo.common.xmap.annotation.XNodeList;
import org.nuxeo.common.xmap.annotation.XObject;

@XObject("directoryTree")
public class DirectoryTreeDescriptor {

    @XNode("@name")
    String name;

    @XNodeList(value = "directory", type = ArrayList.class, componentType = String.class)
    private List<String> directories;

    public String[] getDirectories() {
        return directories.toArray(new String[0]);
    }
}
