// Stand-in for the Nuxeo host: binary content with its mime type.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;

public class Blob implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] data;

    private final String mimeType;

    public Blob(byte[] data, String mimeType) {
        this.data = data;
        this.mimeType = mimeType;
    }

    public byte[] getByteArray() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }
}
