// Stand-in for Restlet: a text entity with its media type and character set.
package org.restlet.resource;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

public class Representation {

    private final String text;

    private final MediaType mediaType;

    private CharacterSet characterSet;

    public Representation(String text, MediaType mediaType) {
        this.text = text;
        this.mediaType = mediaType;
    }

    /**
     * Declares no IOException here, unlike Restlet's getText, which may throw one.
     */
    public String getText() {
        return text;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public CharacterSet getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(CharacterSet characterSet) {
        this.characterSet = characterSet;
    }
}
