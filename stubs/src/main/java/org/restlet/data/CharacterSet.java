// Stand-in for Restlet: a named character set.
package org.restlet.data;

public class CharacterSet {

    public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");

    private final String name;

    public CharacterSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
