// Stand-in for Seam: the contexts that keep components.
package org.jboss.seam;

public enum ScopeType {
    CONVERSATION
}
