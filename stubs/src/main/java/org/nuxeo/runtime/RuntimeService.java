// Stand-in for the Nuxeo host: deploys the component files of the bundles on the class path.
package org.nuxeo.runtime;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.nuxeo.common.xmap.XMap;
import org.nuxeo.runtime.model.DefaultComponent;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class, whereas Nuxeo's RuntimeService is an interface.
 */
public class RuntimeService {

    private final Map<String, Object> components = new LinkedHashMap<String, Object>();

    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    private final Map<String, Map<String, Class<?>>> extensionPoints = new HashMap<String, Map<String, Class<?>>>();

    /** The contributions of each component, as {target, point, object}, kept for undeploy. */
    private final Map<String, List<Object[]>> contributions = new HashMap<String, List<Object[]>>();

    public Object getComponent(String name) {
        return components.get(name);
    }

    public <T> T getService(Class<T> serviceClass) {
        Object component = services.get(serviceClass);
        if (component instanceof DefaultComponent) {
            T adapter = ((DefaultComponent) component).getAdapter(serviceClass);
            if (adapter != null) {
                return adapter;
            }
        }
        return serviceClass.cast(component);
    }

    /**
     * Deploys the component files listed by the Nuxeo-Component header of every manifest, a file
     * holding one component or several within <components>: all the components first, then all
     * their contributions.
     */
    public void deployBundles() {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            List<Element> roots = new ArrayList<Element>();
            for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                try (InputStream in = url.openStream()) {
                    String header = new Manifest(in).getMainAttributes().getValue("Nuxeo-Component");
                    if (header != null) {
                        for (String file : header.split(",")) {
                            Element root = parse(new URL(url, "../" + file.trim()).openStream());
                            roots.addAll("components".equals(root.getNodeName()) ? children(root, "component") : List.of(root));
                        }
                    }
                }
            }
            // Components deploy in manifest and file order, and require elements are ignored,
            // whereas Nuxeo orders deployment by the dependencies that components declare.
            for (Element root : roots) {
                deployComponent(root);
            }
            for (Element root : roots) {
                deployContributions(root);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Deployment failed", e);
        }
    }

    /** Deploys one component file and returns the component's name. */
    public String deploy(InputStream in) throws Exception {
        Element root = parse(in);
        deployComponent(root);
        deployContributions(root);
        return root.getAttribute("name");
    }

    /** Unregisters the contributions of a deployed component. */
    public void undeploy(String name) throws Exception {
        // Withdraws only the contributions, so the component stays registered, active and serving
        // its interfaces, whereas Nuxeo's undeploy also deactivates and removes it.
        for (Object[] c : contributions.getOrDefault(name, List.of())) {
            ((DefaultComponent) components.get(c[0])).unregisterContribution(c[2], (String) c[1], null);
        }
        contributions.remove(name);
    }

    private static Element parse(InputStream in) throws Exception {
        try (in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private static List<Element> children(Element element, String name) {
        List<Element> children = new ArrayList<Element>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (name == null || name.equals(child.getNodeName()))) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private void deployComponent(Element root) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String name = root.getAttribute("name");
        Object component = null;
        for (Element implementation : children(root, "implementation")) {
            component = loader.loadClass(implementation.getAttribute("class")).getDeclaredConstructor().newInstance();
            // Activated with a null context, whereas Nuxeo passes the component its
            // ComponentContext.
            if (component instanceof DefaultComponent) {
                ((DefaultComponent) component).activate(null);
            }
            components.put(name, component);
        }
        for (Element service : children(root, "service")) {
            for (Element provide : children(service, "provide")) {
                services.put(loader.loadClass(provide.getAttribute("interface")), component);
            }
        }
        Map<String, Class<?>> points = new HashMap<String, Class<?>>();
        for (Element point : children(root, "extension-point")) {
            for (Element object : children(point, "object")) {
                points.put(point.getAttribute("name"), loader.loadClass(object.getAttribute("class")));
            }
        }
        extensionPoints.put(name, points);
    }

    private void deployContributions(Element root) throws Exception {
        List<Object[]> contributed = contributions.computeIfAbsent(root.getAttribute("name"), k -> new ArrayList<Object[]>());
        for (Element extension : children(root, "extension")) {
            String target = extension.getAttribute("target");
            String point = extension.getAttribute("point");
            Class<?> objectClass = extensionPoints.get(target).get(point);
            for (Element child : children(extension, null)) {
                Object contribution = XMap.load(objectClass, child);
                ((DefaultComponent) components.get(target)).registerContribution(contribution, point, null);
                contributed.add(new Object[] { target, point, contribution });
            }
        }
    }
}
