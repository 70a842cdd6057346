// Stand-in for Restlet: a named media type.
package org.restlet.data;

public class MediaType {

    public static final MediaType TEXT_XML = new MediaType("text/xml");

    private final String name;

    public MediaType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
