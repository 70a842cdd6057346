// Stand-in for the Nuxeo host: the image and name that the editor's upload form sets.
package org.nuxeo.ecm.webapp.note;

import java.io.InputStream;
import java.io.Serializable;

public class EditorImageActionsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient InputStream uploadedImage;

    private String uploadedImageName;

    public InputStream getUploadedImage() {
        return uploadedImage;
    }

    public void setUploadedImage(InputStream uploadedImage) {
        this.uploadedImage = uploadedImage;
    }

    public String getUploadedImageName() {
        return uploadedImageName;
    }

    public void setUploadedImageName(String uploadedImageName) {
        this.uploadedImageName = uploadedImageName;
    }
}
