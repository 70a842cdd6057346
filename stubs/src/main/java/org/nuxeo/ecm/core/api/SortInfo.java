// Stand-in for the Nuxeo host: the sort column and order of a page provider.
package org.nuxeo.ecm.core.api;

import java.io.Serializable;

public class SortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String sortColumn;

    private final boolean sortAscending;

    public SortInfo(String sortColumn, boolean sortAscending) {
        this.sortColumn = sortColumn;
        this.sortAscending = sortAscending;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    public boolean getSortAscending() {
        return sortAscending;
    }
}
