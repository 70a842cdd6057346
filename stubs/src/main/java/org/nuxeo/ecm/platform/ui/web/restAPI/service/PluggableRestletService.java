// Stand-in for the Nuxeo host: the restlets contributed to its "restlets" point.
package org.nuxeo.ecm.platform.ui.web.restAPI.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.nuxeo.ecm.platform.ui.web.restAPI.BaseStatelessNuxeoRestlet;
import org.nuxeo.runtime.model.ComponentInstance;
import org.nuxeo.runtime.model.DefaultComponent;

public class PluggableRestletService extends DefaultComponent {

    final Map<String, RestletPluginDescriptor> restlets = new LinkedHashMap<String, RestletPluginDescriptor>();

    @Override
    public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor)
            throws Exception {
        RestletPluginDescriptor plugin = (RestletPluginDescriptor) contribution;
        if (plugin.enabled) {
            plugin.restlet = (BaseStatelessNuxeoRestlet) plugin.className.getDeclaredConstructor().newInstance();
            restlets.put(plugin.name, plugin);
        }
    }
}
