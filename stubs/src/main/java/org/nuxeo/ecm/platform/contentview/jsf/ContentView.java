// Stand-in for the Nuxeo host: a content view and the page provider that lists its documents.
package org.nuxeo.ecm.platform.contentview.jsf;

import org.nuxeo.ecm.platform.query.api.PageProvider;

public class ContentView {

    private final String name;

    private final PageProvider<?> pageProvider;

    public ContentView(String name, PageProvider<?> pageProvider) {
        this.name = name;
        this.pageProvider = pageProvider;
    }

    public String getName() {
        return name;
    }

    public PageProvider<?> getPageProvider() {
        return pageProvider;
    }
}
