// Stand-in for the Nuxeo host: serves /restAPI/* through the contributed restlets, for the user
// named by HTTP Basic auth (a sign-in stand-in: the password is not checked).
package org.nuxeo.ecm.platform.ui.web.restAPI.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.nuxeo.ecm.core.api.NuxeoPrincipal;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;
import org.restlet.data.Reference;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;

public class RestletServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Resolves the user itself from the Authorization header, whereas in Nuxeo an authentication
     * filter signs the user in before the request reaches this servlet.
     */
    @Override
    protected void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
        String auth = httpRequest.getHeader("Authorization");
        NuxeoPrincipal user = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String login = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":")[0];
            user = Framework.getService(UserManager.class).getPrincipal(login);
        }
        if (user == null) {
            httpResponse.setHeader("WWW-Authenticate", "Basic realm=\"Nuxeo\"");
            httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        final Principal principal = user;
        HttpServletRequest signedIn = new HttpServletRequestWrapper(httpRequest) {
            @Override
            public Principal getUserPrincipal() {
                return principal;
            }
        };
        String query = httpRequest.getQueryString();
        Request req = new Request(new Reference(httpRequest.getRequestURL() + (query == null ? "" : "?" + query)), signedIn);
        String[] path = httpRequest.getPathInfo() == null ? new String[0] : httpRequest.getPathInfo().split("/");
        for (RestletPluginDescriptor plugin : Framework.getService(PluggableRestletService.class).restlets.values()) {
            for (String pattern : plugin.urlPatterns) {
                if (matches(pattern.split("/"), path, req.getAttributes())) {
                    Response res = new Response();
                    // Only the entity's text and media type reach the servlet response, because
                    // the Restlet response's status is never copied.
                    plugin.restlet.handle(req, res);
                    Representation entity = res.getEntity();
                    httpResponse.setContentType(entity.getMediaType().getName()
                            + (entity.getCharacterSet() == null ? "" : ";charset=" + entity.getCharacterSet().getName()));
                    httpResponse.getOutputStream().write(entity.getText().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    /** Matches the path segments, putting the "{name}" ones into the attributes. */
    private static boolean matches(String[] pattern, String[] path, Map<String, Object> attributes) {
        if (pattern.length != path.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].startsWith("{") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                attributes.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
            }
        }
        return true;
    }
}
