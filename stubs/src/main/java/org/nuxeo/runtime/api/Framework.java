// Stand-in for the Nuxeo host: entry point to the runtime, its services and properties.
package org.nuxeo.runtime.api;

import org.nuxeo.runtime.RuntimeService;

public class Framework {

    private static RuntimeService runtime;

    /** The runtime, deployed from the class path on first use. */
    public static synchronized RuntimeService getRuntime() {
        if (runtime == null) {
            runtime = new RuntimeService();
            runtime.deployBundles();
        }
        return runtime;
    }

    public static <T> T getService(Class<T> serviceClass) {
        return getRuntime().getService(serviceClass);
    }

    public static <T> T getLocalService(Class<T> serviceClass) {
        return getService(serviceClass);
    }

    public static String getProperty(String key) {
        return System.getProperty(key);
    }
}
