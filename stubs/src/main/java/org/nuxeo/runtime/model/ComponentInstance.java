// Stand-in for the Nuxeo host: the component that contributes to an extension point.
package org.nuxeo.runtime.model;

public interface ComponentInstance {
}
