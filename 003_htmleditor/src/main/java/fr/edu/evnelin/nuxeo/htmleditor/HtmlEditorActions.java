/*
 * Tracks whether the HTML editor's filter search has been run, clears the state of its two search
 * content views, and lists the content views registered under the "HTMLEDITOR_SEARCH" flag
 * together with their headers. The names, the headers and the ContentViewService are each looked
 * up on first use and cached in fields. Nothing in this class clears those caches, so they hold
 * for the whole Seam conversation. The current view name defaults to the first registered name.
 */
package fr.edu.evnelin.nuxeo.htmleditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Install;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.platform.contentview.jsf.ContentViewHeader;
import org.nuxeo.ecm.platform.contentview.jsf.ContentViewService;
import org.nuxeo.ecm.platform.contentview.seam.ContentViewActions;
import org.nuxeo.ecm.platform.ui.web.api.NavigationContext;
import org.nuxeo.runtime.api.Framework;

@Name("htmleditorActions")
@Scope(ScopeType.CONVERSATION)
@Install(precedence = Install.FRAMEWORK)
/**
 * HtmlEditorActions : custom controller seam bean used to configure
 * the TinyMCE editor's filter search in the HtmlEditor addon.
 * 
 */
public class HtmlEditorActions {

    // Content Views' names
    private static final String HTML_EDITOR_PIA_SEARCH_CONTENTVIEW_NAME = "htmleditor_search_default";

    private static final String HTML_EDITOR_WORKSPACES_SEARCH_CONTENTVIEW_NAME = "htmleditor_search_workspaces";

    @In(create = true)
    protected ContentViewActions contentViewActions;

    // Variables used to manage the filter search
    private boolean searchPerformed = false;

    /**
     * Stays null until first read; if no view is registered it stays null, and each later read
     * asks the cached name list again.
     */
    private String currentContentViewName;

    private List<String> contentViewNames;

    private ContentViewService contentViewService;

    private Set<ContentViewHeader> contentViewHeaders;

    // Navigation context
    @In(create = true)
    protected transient NavigationContext navigationContext;

    /**
     * Marks the filter search as performed.
     */
    public void performSearch() {
        // Nothing in this class sets the flag back to false, and reset leaves it unchanged.
        searchPerformed = true;
    }

    /**
     * Resets the content views.
     */
    public void reset() {
        // Clears the state ContentViewActions holds for each of the two search views, named by the
        // constants above; the cached names, headers and current name are not touched.
        contentViewActions
                .reset(HTML_EDITOR_PIA_SEARCH_CONTENTVIEW_NAME);
        
        contentViewActions
        	.reset(HTML_EDITOR_WORKSPACES_SEARCH_CONTENTVIEW_NAME);
    }

    public boolean isSearchPerformed() {
        return searchPerformed;
    }

    public String getCurrentContentViewName() throws ClientException {
        if (currentContentViewName == null) {
            // This local shadows the field but refers to the same cached list.
            List<String> contentViewNames = getContentViewNames();
            if (!contentViewNames.isEmpty()) {
                currentContentViewName = contentViewNames.get(0);
            }
        }
        return currentContentViewName;
    }

    public List<String> getContentViewNames() throws ClientException {
        if (contentViewNames == null) {
            // The service result is copied once into a new ArrayList, so every later call returns
            // this same list instance.
            contentViewNames = new ArrayList<String>(
                    getContentViewService().getContentViewNames(
                            "HTMLEDITOR_SEARCH"));
        }
        return contentViewNames;
    }

    protected ContentViewService getContentViewService() throws ClientException {
        if (contentViewService == null) {
            try {
                // Any lookup exception is wrapped in a ClientException whose message adds the
                // cause's text; a null result also throws. Callers therefore get a non-null
                // service or an exception.
                contentViewService = Framework.getService(ContentViewService.class);
            } catch (Exception e) {
                String errMsg = new StringBuilder(
                        "Error connecting to ContentViewService. ").append(
                        e.getMessage()).toString();
                throw new ClientException(errMsg, e);
            }
            if (contentViewService == null) {
                throw new ClientException(
                        "ContentViewService service not bound");
            }
        }
        return contentViewService;
    }

    public Set<ContentViewHeader> getContentViewHeaders()
            throws ClientException {
        if (contentViewHeaders == null) {
            contentViewHeaders = new HashSet<ContentViewHeader>();
            // Reuses the cached name list, so the headers come from exactly the views counted in
            // getContentViewNames.
            for (String name : getContentViewNames()) {
                ContentViewHeader header = getContentViewService().getContentViewHeader(
                        name);
                // Names without a header are skipped, and the HashSet drops equal headers, so the
                // set can be smaller than the name list.
                if (header != null) {
                    contentViewHeaders.add(header);
                }
            }
        }
        return contentViewHeaders;
    }

}
