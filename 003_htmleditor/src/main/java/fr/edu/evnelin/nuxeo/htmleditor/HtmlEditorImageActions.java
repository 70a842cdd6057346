/*
 * Stores an image uploaded through the inherited editor-image fields as a Picture document under
 * the folder path given by the "nuxeo.media.library.images" runtime property, then keeps a
 * download URL for it. uploadImage must run first. getUrlForImage then returns the URL and clears
 * the uploaded flag, so getIsImageUploaded is true only between a successful upload and the next
 * URL read.
 */
package fr.edu.evnelin.nuxeo.htmleditor;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.PathRef;
import org.nuxeo.ecm.platform.ui.web.tag.fn.DocumentModelFunctions;
import org.nuxeo.ecm.platform.ui.web.util.files.FileUtils;
import org.nuxeo.ecm.webapp.note.EditorImageActions;
import org.nuxeo.ecm.webapp.note.EditorImageActionsBean;
import org.nuxeo.runtime.api.Framework;

@Name("htmleditorImageActions")
@Scope(ScopeType.CONVERSATION)
/**
 * HtmlEditorImageActions : controller seam bean used to upload an image inside
 * the TinyMCE Html editor.
 * 
 */
public class HtmlEditorImageActions extends EditorImageActionsBean implements EditorImageActions {

    private static final long serialVersionUID = -8170974652872235720L;
    
    private static final String NUXEO_MEDIA_LIBRARY_IMAGES = "nuxeo.media.library.images";
    
    @In(create = true, required = false)
    protected transient CoreSession documentManager;
    
    private String imageUrl;
    
    private boolean isImageUploaded = false;
    
    public String getImagesLibraryRootPath() {
        // Read on every call, so getImagesLibrary and uploadImage both follow the current property
        // value.
        return Framework.getProperty(NUXEO_MEDIA_LIBRARY_IMAGES);
    }
    
    public DocumentModel getImagesLibrary() throws ClientException
    {
        return documentManager.getDocument(new PathRef(getImagesLibraryRootPath()));
    }
    
    /**
     * Uploads the image in the folder indicated by the
     * "nuxeo.media.library.images" property and keeps the URL of the
     * just uploaded image.
     * 
     * @return the upload outcome, or an empty string when no image was given
     * @throws ClientException
     */
    @SuppressWarnings("deprecation")
    public String uploadImage() throws ClientException {
        // Both the content and the name are required; if either is missing, no document is
        // created, the flag and URL stay unchanged, and "" is returned.
        if (getUploadedImage() == null || getUploadedImageName() == null) {
            return "";
        }
        // The raw uploaded name becomes the document name, while the cleaned name is used for the
        // title, the filename and the blob.
        DocumentModel image = documentManager.createDocumentModel(getImagesLibraryRootPath(),
                getUploadedImageName(), "Picture");
        String uploadedImageName = FileUtils.getCleanFileName(getUploadedImageName());
        image.setProperty("dublincore", "title", uploadedImageName);
        image.setProperty("file", "filename", uploadedImageName);
        image.setProperty("file", "content", FileUtils.createSerializableBlob(
                getUploadedImage(),
                uploadedImageName,
                null));

        DocumentModel doc = documentManager.createDocument(image);
        // Saving before building the URL makes the new document persisted when its link is handed
        // out.
        documentManager.save();

        // Points at the document's file:content blob through the "downloadFile" action under the
        // cleaned filename.
        imageUrl = DocumentModelFunctions.fileUrl("downloadFile",
                doc, "file:content", uploadedImageName);
        
        isImageUploaded = true;
        
        return "editor_image_upload";
    }

    public String getUrlForImage() {
    	// Only the flag is cleared; imageUrl is kept, so repeated reads return the same URL until
    	// the next upload.
    	isImageUploaded = false;
        return imageUrl;
    }
    
    public boolean getIsImageUploaded()
    {
    	return isImageUploaded;
    }
}
