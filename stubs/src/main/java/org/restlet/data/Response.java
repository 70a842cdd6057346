// Stand-in for Restlet: the answer to a call, its entity.
package org.restlet.data;

import org.restlet.resource.Representation;

public class Response {

    private Representation entity;

    public void setEntity(String text, MediaType mediaType) {
        entity = new Representation(text, mediaType);
    }

    public Representation getEntity() {
        return entity;
    }
}
