// Stand-in for the Nuxeo host: maps an XML element onto an @XObject class.
package org.nuxeo.common.xmap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.nuxeo.common.xmap.annotation.XNode;
import org.nuxeo.common.xmap.annotation.XNodeList;
import org.nuxeo.common.xmap.annotation.XObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMap {

    @SuppressWarnings("unchecked")
    public static Object load(Class<?> klass, Element element) throws Exception {
        java.lang.reflect.Constructor<?> constructor = klass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        for (Class<?> k = klass; k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                field.setAccessible(true);
                XNode node = field.getAnnotation(XNode.class);
                if (node != null) {
                    List<Object> values = values(element, node.value(), field.getType());
                    if (!values.isEmpty()) {
                        field.set(object, values.get(0));
                    }
                }
                XNodeList list = field.getAnnotation(XNodeList.class);
                if (list != null) {
                    Collection<Object> collection = (Collection<Object>) list.type().getDeclaredConstructor().newInstance();
                    collection.addAll(values(element, list.value(), list.componentType()));
                    field.set(object, collection);
                }
            }
        }
        return object;
    }

    /** Values of the nodes found under the path, each converted into the given type. */
    private static List<Object> values(Element element, String path, Class<?> type) throws Exception {
        List<Element> current = List.of(element);
        List<Object> values = new ArrayList<Object>();
        for (String step : path.split("/")) {
            List<Element> next = new ArrayList<Element>();
            for (Element e : current) {
                if (step.startsWith("@")) {
                    if (e.hasAttribute(step.substring(1))) {
                        values.add(convert(e.getAttribute(step.substring(1)), type));
                    }
                    continue;
                }
                for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element && step.equals(child.getNodeName())) {
                        next.add((Element) child);
                    }
                }
            }
            current = next;
        }
        for (Element e : current) {
            values.add(type.isAnnotationPresent(XObject.class) ? load(type, e) : convert(e.getTextContent(), type));
        }
        return values;
    }

    /**
     * Only boolean and Class are converted and every other type gets the trimmed text, unlike the
     * Nuxeo XMap, which also converts numbers, dates and other values.
     */
    private static Object convert(String text, Class<?> type) throws ClassNotFoundException {
        text = text.trim();
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        if (type == Class.class) {
            return Class.forName(text, true, Thread.currentThread().getContextClassLoader());
        }
        return text;
    }
}
