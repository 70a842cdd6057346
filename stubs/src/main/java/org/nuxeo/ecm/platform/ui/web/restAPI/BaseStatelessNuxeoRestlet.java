// Stand-in for the Nuxeo host: base class of the REST restlets, with their principal, servlet
// request and XML error entity.
package org.nuxeo.ecm.platform.ui.web.restAPI;

import java.io.Serializable;
import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Element;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * Extends nothing here, whereas Nuxeo's class is a Restlet, so handle is only this abstract
 * method.
 */
public abstract class BaseStatelessNuxeoRestlet {

    public abstract void handle(Request req, Response res);

    protected void handleError(DOMDocument result, Response res, String message) {
        Element error = result.addElement("error");
        error.addAttribute("message", message);
        res.setEntity(result.asXML(), MediaType.TEXT_XML);
    }

    protected void handleError(DOMDocument result, Response res, Exception e) {
        handleError(result, res, e.toString());
    }

    protected void handleError(Response res, Exception e) {
        handleError((DOMDocument) new DOMDocumentFactory().createDocument(), res, e);
    }

    protected HttpServletRequest getHttpRequest(Request req) {
        return req.getHttpServletRequest();
    }

    protected Principal getUserPrincipal(Request req) {
        return getHttpRequest(req).getUserPrincipal();
    }

    protected Serializable getSerializablePrincipal(Request req) {
        return (Serializable) getUserPrincipal(req);
    }
}
