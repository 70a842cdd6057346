// Stand-in for the Nuxeo host: a content view and the page provider that lists its documents.
package org.nuxeo.ecm.platform.contentview.jsf;

import org.nuxeo.ecm.platform.query.api.PageProvider;

public class ContentView {

    private final PageProvider<?> pageProvider;

    public ContentView(PageProvider<?> pageProvider) {
        this.pageProvider = pageProvider;
    }

    public PageProvider<?> getPageProvider() {
        return pageProvider;
    }
}
