/*
 * Drives the HTML editor's Seam components against a repository session. setUp creates an /images
 * folder, points nuxeo.media.library.images at it, binds the session as documentManager and
 * registers a search provider matching Picture documents. One test checks the content views used
 * for search, their titles, the search flag and that reset yields fresh content views; the other
 * uploads an image and checks the Picture created in the library and the URL returned.
 */
package fr.edu.evnelin.nuxeo.htmleditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.seam.Component;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.core.api.repository.RepositoryManager;
import org.nuxeo.ecm.platform.contentview.jsf.ContentView;
import org.nuxeo.ecm.platform.contentview.jsf.ContentViewHeader;
import org.nuxeo.ecm.platform.contentview.seam.ContentViewActions;
import org.nuxeo.ecm.platform.query.api.PageProviderService;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

public class HtmlEditorTest {

    /**
     * Administrator session shared by setUp, the pictures helper and the Seam documentManager
     * binding.
     */
    private static CoreSession session;

    @BeforeClass
    public static void setUp() throws Exception {
        session = Framework.getService(RepositoryManager.class).getDefaultRepository().open(
                Map.<String, Serializable> of("principal", Framework.getService(UserManager.class).getPrincipal("Administrator")));
        session.createDocument(session.createDocumentModel("/", "images", "Folder"));
        // The upload test expects the images library at /images, the path set here.
        System.setProperty("nuxeo.media.library.images", "/images");
        // Registers this session under the documentManager name before any component is looked up.
        Component.setInstance("documentManager", session);
        Framework.getService(PageProviderService.class).registerPageProvider("htmleditor_search_default",
                (doc, params) -> doc.getType().equals("Picture"));
    }

    /**
     * Collects the readable Picture documents so a test can count what uploads created.
     */
    static DocumentModelList pictures() throws Exception {
        DocumentModelList pictures = new DocumentModelListImpl();
        for (DocumentModel doc : session.getReadableDocuments()) {
            if (doc.getType().equals("Picture")) {
                pictures.add(doc);
            }
        }
        return pictures;
    }

    @Test
    public void searchUsesTheFlaggedContentViews() throws Exception {
        HtmlEditorActions actions = (HtmlEditorActions) Component.getInstance("htmleditorActions", true);
        // Two content view names are listed and the first is the current one.
        assertEquals(List.of("htmleditor_search_default", "htmleditor_search_workspaces"), actions.getContentViewNames());
        assertEquals("htmleditor_search_default", actions.getCurrentContentViewName());
        Map<String, String> titles = new HashMap<String, String>();
        for (ContentViewHeader header : actions.getContentViewHeaders()) {
            titles.put(header.getName(), header.getTitle());
        }
        assertEquals(Map.of("htmleditor_search_default", "Rechercher dans les documents",
                "htmleditor_search_workspaces", "Rechercher dans les espaces de travail"), titles);
        assertFalse(actions.isSearchPerformed());
        actions.performSearch();
        assertTrue(actions.isSearchPerformed());

        ContentViewActions contentViews = (ContentViewActions) Component.getInstance("contentViewActions", false);
        ContentView search = contentViews.getContentView("htmleditor_search_default");
        ContentView workspaces = contentViews.getContentView("htmleditor_search_workspaces");
        assertNotNull(search.getPageProvider());
        // The same instance comes back until reset, after which both content views are new.
        assertSame(search, contentViews.getContentView("htmleditor_search_default"));
        actions.reset();
        assertNotSame(search, contentViews.getContentView("htmleditor_search_default"));
        assertNotSame(workspaces, contentViews.getContentView("htmleditor_search_workspaces"));
    }

    @Test
    public void uploadCreatesAPictureInTheImagesLibrary() throws Exception {
        HtmlEditorImageActions upload = (HtmlEditorImageActions) Component.getInstance("htmleditorImageActions", true);
        upload.setUploadedImage(null);
        upload.setUploadedImageName("logo.png");
        // With no image stream the outcome is empty and no Picture is created.
        assertEquals("", upload.uploadImage());
        assertEquals(0, pictures().size());

        byte[] image = { 1, 2, 3 };
        upload.setUploadedImage(new ByteArrayInputStream(image));
        // A Windows path is cut to its last segment, so logo.png becomes both title and filename.
        upload.setUploadedImageName("C:\\photos\\logo.png");
        assertEquals("editor_image_upload", upload.uploadImage());
        assertEquals(1, pictures().size());
        DocumentModel picture = pictures().get(0);
        assertEquals("/images", upload.getImagesLibrary().getPathAsString());
        assertEquals(upload.getImagesLibrary().getRef(), picture.getParentRef());
        assertEquals("logo.png", picture.getProperty("dublincore", "title"));
        assertEquals("logo.png", picture.getProperty("file", "filename"));
        assertArrayEquals(image, ((Blob) picture.getProperty("file", "content")).getByteArray());
        assertTrue(upload.getIsImageUploaded());
        // The URL addresses the file:content blob by document id and filename; reading it clears
        // the uploaded flag, as the next line checks.
        assertEquals("nxfile/default/" + picture.getId() + "/file:content/logo.png", upload.getUrlForImage());
        assertFalse(upload.getIsImageUploaded());
    }
}
