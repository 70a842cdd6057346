// Stand-in for the Nuxeo host: a group of users.
package org.nuxeo.ecm.core.api;

public class NuxeoGroup {

    private final String name;

    public NuxeoGroup(String name) {
        this.name = name;
    }
}
