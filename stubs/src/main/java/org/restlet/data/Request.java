// Stand-in for Restlet: a call, its resource reference, its attributes and its servlet request.
package org.restlet.data;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Request {

    private final Reference resourceRef;

    private final HttpServletRequest httpServletRequest;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * Takes no method, unlike Restlet's Request, whose constructor sets one with the reference.
     */
    public Request(Reference resourceRef, HttpServletRequest httpServletRequest) {
        this.resourceRef = resourceRef;
        this.httpServletRequest = httpServletRequest;
    }

    public Reference getResourceRef() {
        return resourceRef;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
