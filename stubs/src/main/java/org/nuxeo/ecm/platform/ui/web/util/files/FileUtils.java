// Stand-in for the Nuxeo host: file name and blob helpers of the web layer.
package org.nuxeo.ecm.platform.ui.web.util.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;

import org.nuxeo.ecm.core.api.Blob;

public class FileUtils {

    /** The name without the folders that a browser may send with it, "C:\\a\\b.png" giving "b.png". */
    public static String getCleanFileName(String filename) {
        return filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
    }

    /** Reads the stream into a blob; a null mime type is guessed from the file name. */
    public static Blob createSerializableBlob(InputStream in, String filename, String mimeType) {
        try (in) {
            return new Blob(in.readAllBytes(),
                    mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(filename));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
