// Stand-in for the Nuxeo host: base class of the runtime components.
package org.nuxeo.runtime.model;

/**
 * Unlike Nuxeo's class, this one implements no runtime interface such as Component.
 */
public class DefaultComponent {

    public void activate(ComponentContext context) throws Exception {
    }

    public void deactivate(ComponentContext context) throws Exception {
    }

    public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor)
            throws Exception {
    }

    public void unregisterContribution(Object contribution, String extensionPoint, ComponentInstance contributor)
            throws Exception {
    }

    @SuppressWarnings("unchecked")
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isAssignableFrom(getClass()) ? (T) this : null;
    }
}
