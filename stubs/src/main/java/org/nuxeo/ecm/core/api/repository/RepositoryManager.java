// Stand-in for the Nuxeo host: the repositories, here the one named "default".
package org.nuxeo.ecm.core.api.repository;

public class RepositoryManager {

    private final Repository repository = new Repository();

    public Repository getDefaultRepository() {
        return repository;
    }

    public Repository getRepository(String name) {
        return "default".equals(name) ? repository : null;
    }
}
