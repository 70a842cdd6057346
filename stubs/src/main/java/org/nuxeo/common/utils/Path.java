// Stand-in for the Nuxeo host: the path of a document.
package org.nuxeo.common.utils;

public class Path {

    private final String path;

    public Path(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
