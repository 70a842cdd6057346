// Stand-in for the Nuxeo host: the content views of the conversation, created once and cached.
package org.nuxeo.ecm.platform.contentview.seam;

import java.util.HashMap;
import java.util.Map;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.platform.contentview.jsf.ContentView;
import org.nuxeo.ecm.platform.contentview.jsf.ContentViewService;
import org.nuxeo.runtime.api.Framework;

@Name("contentViewActions")
@Scope(ScopeType.CONVERSATION)
public class ContentViewActions {

    @In(create = true, required = false)
    protected CoreSession documentManager;

    private final Map<String, ContentView> cache = new HashMap<String, ContentView>();

    public ContentView getContentView(String name) throws ClientException {
        ContentView contentView = cache.get(name);
        if (contentView == null) {
            contentView = Framework.getService(ContentViewService.class).getContentView(name, documentManager);
            cache.put(name, contentView);
        }
        return contentView;
    }

    /** Drops the cached content view of that name. */
    public void reset(String name) {
        cache.remove(name);
    }
}
