// Stand-in for the Nuxeo host: the base URL of the web application.
package org.nuxeo.ecm.platform.web.common.vh;

import javax.servlet.http.HttpServletRequest;

public class VirtualHostHelper {

    public static String getBaseURL(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath() + "/";
    }
}
