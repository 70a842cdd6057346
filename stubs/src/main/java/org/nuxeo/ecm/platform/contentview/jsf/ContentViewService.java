// Stand-in for the Nuxeo host: the content views contributed to its "contentViews" point.
package org.nuxeo.ecm.platform.contentview.jsf;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.platform.query.api.PageProviderService;
import org.nuxeo.runtime.api.Framework;
import org.nuxeo.runtime.model.ComponentInstance;
import org.nuxeo.runtime.model.DefaultComponent;

public class ContentViewService extends DefaultComponent {

    private final Map<String, ContentViewDescriptor> contentViews = new LinkedHashMap<String, ContentViewDescriptor>();

    @Override
    public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) {
        ContentViewDescriptor contentView = (ContentViewDescriptor) contribution;
        contentViews.put(contentView.name, contentView);
    }

    /** The names of the content views that carry the flag, in the order of their contribution. */
    public Set<String> getContentViewNames(String flag) {
        Set<String> names = new LinkedHashSet<String>();
        for (ContentViewDescriptor contentView : contentViews.values()) {
            if (contentView.flags.contains(flag)) {
                names.add(contentView.name);
            }
        }
        return names;
    }

    public ContentViewHeader getContentViewHeader(String name) {
        ContentViewDescriptor contentView = contentViews.get(name);
        return contentView == null ? null : new ContentViewHeader(name, contentView.title);
    }

    /** A new content view whose page provider runs over the session's documents. */
    public ContentView getContentView(String name, CoreSession session) throws ClientException {
        Map<String, Serializable> properties = new LinkedHashMap<String, Serializable>();
        properties.put("coreSession", session);
        return new ContentView(Framework.getService(PageProviderService.class)
                .getPageProvider(contentViews.get(name).pageProvider, null, null, null, properties));
    }
}
