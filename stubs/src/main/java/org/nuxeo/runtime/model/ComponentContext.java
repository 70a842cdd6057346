// Stand-in for the Nuxeo host: the context handed to a component when it is activated.
package org.nuxeo.runtime.model;

public interface ComponentContext {
}
