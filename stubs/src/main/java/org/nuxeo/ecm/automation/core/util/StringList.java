// Stand-in for the Nuxeo host: a list of strings, given as a parameter or set in the context.
package org.nuxeo.ecm.automation.core.util;

import java.util.ArrayList;
import java.util.Collection;

public class StringList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    public StringList(Collection<String> values) {
        super(values);
    }
}
