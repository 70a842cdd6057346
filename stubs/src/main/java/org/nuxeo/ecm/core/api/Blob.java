// Stand-in for the Nuxeo host: binary content with its file name and mime type.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;

public class Blob implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] data;

    private final String filename;

    private final String mimeType;

    public Blob(byte[] data, String filename, String mimeType) {
        this.data = data;
        this.filename = filename;
        this.mimeType = mimeType;
    }

    public byte[] getByteArray() {
        return data;
    }

    public String getFilename() {
        return filename;
    }

    public String getMimeType() {
        return mimeType;
    }
}
