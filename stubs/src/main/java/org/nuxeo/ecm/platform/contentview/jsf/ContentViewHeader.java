// Stand-in for the Nuxeo host: the name and title of a content view.
package org.nuxeo.ecm.platform.contentview.jsf;

public class ContentViewHeader {

    private final String name;

    private final String title;

    public ContentViewHeader(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
