// Stand-in for Restlet: a URL, its path segments and its query.
package org.restlet.data;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class Reference {

    private final URI uri;

    public Reference(String uri) {
        this.uri = URI.create(uri);
    }

    /** The segments of the path, "/nuxeo/restAPI/x" giving [nuxeo, restAPI, x]. */
    public List<String> getSegments() {
        List<String> segments = new ArrayList<String>(List.of(uri.getPath().split("/")));
        segments.remove(0);
        return segments;
    }

    public Form getQueryAsForm() {
        return new Form(uri.getRawQuery());
    }
}
