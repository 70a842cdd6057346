// Stand-in for the Nuxeo host: the documents that a session may read, matching a definition and a
// search document, sorted and cut into pages.
package org.nuxeo.ecm.platform.query.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DataModel;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.SortInfo;
import org.nuxeo.ecm.core.api.model.PropertyException;

/**
 * A class that filters the session's readable documents in memory through a predicate, whereas
 * Nuxeo's PageProvider is an interface whose implementations run queries against the repository.
 */
public class PageProvider<T> {

    private final CoreSession session;

    private final BiPredicate<DocumentModel, Object[]> predicate;

    private final Object[] parameters;

    private DocumentModel searchDocument;

    private SortInfo sortInfo;

    /** 0 for one page holding every result. */
    private long pageSize;

    private long currentPage;

    PageProvider(CoreSession session, BiPredicate<DocumentModel, Object[]> predicate, Object[] parameters) {
        this.session = session;
        this.predicate = predicate;
        this.parameters = parameters;
    }

    public void setSearchDocumentModel(DocumentModel searchDocument) {
        this.searchDocument = searchDocument;
    }

    public void setSortInfo(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> setCurrentPage(long page) throws ClientException {
        currentPage = page;
        return getCurrentPage();
    }

    @SuppressWarnings("unchecked")
    public List<T> getCurrentPage() throws ClientException {
        List<DocumentModel> results = results();
        if (pageSize == 0) {
            return (List<T>) results;
        }
        int from = (int) Math.min(results.size(), currentPage * pageSize);
        return (List<T>) results.subList(from, (int) Math.min(results.size(), from + pageSize));
    }

    public long getResultsCount() throws ClientException {
        return results().size();
    }

    public long getNumberOfPages() throws ClientException {
        long count = getResultsCount();
        if (pageSize == 0) {
            return count > 0 ? 1 : 0;
        }
        return (count + pageSize - 1) / pageSize;
    }

    /**
     * Filters and sorts again on every call, unlike Nuxeo's query page providers, which keep the
     * current page until they are refreshed.
     */
    private List<DocumentModel> results() throws ClientException {
        List<DocumentModel> results = new ArrayList<DocumentModel>();
        for (DocumentModel doc : session.getReadableDocuments()) {
            if (predicate.test(doc, parameters) && matchesSearchDocument(doc)) {
                results.add(doc);
            }
        }
        if (sortInfo != null) {
            Comparator<DocumentModel> order = Comparator.comparing(this::sortKey,
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            results.sort(sortInfo.getSortAscending() ? order : order.reversed());
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private Comparable<Object> sortKey(DocumentModel doc) {
        try {
            return (Comparable<Object>) doc.getPropertyValue(sortInfo.getSortColumn());
        } catch (PropertyException e) {
            return null;
        }
    }

    /** Every value set on the search document must equal the document's; an array matches a list holding any of its values. */
    private boolean matchesSearchDocument(DocumentModel doc) {
        if (searchDocument == null) {
            return true;
        }
        for (Map.Entry<String, DataModel> schema : searchDocument.getDataModels().entrySet()) {
            for (Map.Entry<String, Object> field : schema.getValue().getMap().entrySet()) {
                Object value = doc.getProperty(schema.getKey(), field.getKey());
                if (field.getValue() instanceof Object[]) {
                    Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value)
                            : value instanceof Collection ? (Collection<?>) value : List.of();
                    if (Collections.disjoint(values, Arrays.asList((Object[]) field.getValue()))) {
                        return false;
                    }
                } else if (!Objects.equals(field.getValue(), value)) {
                    return false;
                }
            }
        }
        return true;
    }
}
