// Stand-in for the Nuxeo host: the variables, session and input of an operation run.
package org.nuxeo.ecm.automation;

import java.util.HashMap;

import org.nuxeo.ecm.core.api.CoreSession;

public class OperationContext extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private final CoreSession session;

    private Object input;

    public OperationContext(CoreSession session) {
        this.session = session;
    }

    public CoreSession getCoreSession() {
        return session;
    }

    public Object getInput() {
        return input;
    }

    public void setInput(Object input) {
        this.input = input;
    }
}
