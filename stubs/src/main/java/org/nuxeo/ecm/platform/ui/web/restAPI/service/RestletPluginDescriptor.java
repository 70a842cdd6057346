// Stand-in for the Nuxeo host: a <restletPlugin> contribution and its one restlet instance.
package org.nuxeo.ecm.platform.ui.web.restAPI.service;

import java.util.ArrayList;
import java.util.List;

import org.nuxeo.common.xmap.annotation.XNode;
import org.nuxeo.common.xmap.annotation.XNodeList;
import org.nuxeo.common.xmap.annotation.XObject;
import org.nuxeo.ecm.platform.ui.web.restAPI.BaseStatelessNuxeoRestlet;

/**
 * Only name, class, enabled and the URL patterns are mapped, so other restletPlugin attributes,
 * such as Nuxeo's useSeam, have no effect.
 */
@XObject("restletPlugin")
public class RestletPluginDescriptor {

    @XNode("@name")
    String name;

    @XNode("@class")
    Class<?> className;

    @XNode("@enabled")
    boolean enabled = true;

    @XNodeList(value = "urlPatterns/urlPattern", type = ArrayList.class, componentType = String.class)
    List<String> urlPatterns;

    BaseStatelessNuxeoRestlet restlet;
}
