// Stand-in for the Nuxeo host: runs code with a system session of the same repository.
package org.nuxeo.ecm.core.api;

public abstract class UnrestrictedSessionRunner {

    protected CoreSession session;

    protected UnrestrictedSessionRunner(CoreSession session) {
        this.session = session;
    }

    public abstract void run() throws ClientException;

    /** Runs run() with session set to a system session, then gives the caller's session back. */
    public void runUnrestricted() throws ClientException {
        CoreSession userSession = session;
        session = new CoreSession(userSession.repository, new SystemPrincipal(userSession.getPrincipal().getName()));
        try {
            run();
        } finally {
            session = userSession;
        }
    }
}
