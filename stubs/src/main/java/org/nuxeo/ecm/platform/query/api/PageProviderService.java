// Stand-in for the Nuxeo host: page provider definitions, each a name with a predicate over a
// document and the provider's parameters.
package org.nuxeo.ecm.platform.query.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.SortInfo;

public class PageProviderService {

    private final Map<String, BiPredicate<DocumentModel, Object[]>> definitions = new HashMap<String, BiPredicate<DocumentModel, Object[]>>();

    public void registerPageProvider(String name, BiPredicate<DocumentModel, Object[]> predicate) {
        definitions.put(name, predicate);
    }

    /**
     * A provider over the documents of the "coreSession" property, or null for an unknown name. Its
     * callers pass null sort infos, page size and page, and set them on the provider afterwards.
     */
    public PageProvider<?> getPageProvider(String name, List<SortInfo> sortInfos, Long pageSize, Long currentPage,
            Map<String, Serializable> properties, Object... parameters) throws ClientException {
        BiPredicate<DocumentModel, Object[]> predicate = definitions.get(name);
        if (predicate == null) {
            return null;
        }
        return new PageProvider<DocumentModel>((CoreSession) properties.get("coreSession"), predicate, parameters);
    }
}
