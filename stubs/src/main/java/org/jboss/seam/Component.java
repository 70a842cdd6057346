// Stand-in for Seam: creates the components named by @Name, found in the class path roots that
// hold a seam.properties, and fills their @In fields by name; one conversation keeps them all.
package org.jboss.seam;

import java.io.File;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

public class Component {

    private static final Map<String, Object> conversation = new HashMap<String, Object>();

    private static Map<String, Class<?>> components;

    /** Sets a context variable, such as "documentManager". */
    public static void setInstance(String name, Object value) {
        conversation.put(name, value);
    }

    /** The variable or component of that name, created with create when it does not exist yet. */
    public static synchronized Object getInstance(String name, boolean create) throws Exception {
        Object instance = conversation.get(name);
        Class<?> type = components().get(name);
        if (instance != null || !create || type == null) {
            return instance;
        }
        instance = type.getDeclaredConstructor().newInstance();
        conversation.put(name, instance);
        // @In fields are filled once, when the component is created, unlike Seam, which injects
        // them again before each call.
        for (Class<?> k = type; k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                In in = field.getAnnotation(In.class);
                if (in != null) {
                    String variable = in.value().isEmpty() ? field.getName() : in.value();
                    Object value = getInstance(variable, in.create());
                    if (value == null && in.required()) {
                        throw new IllegalStateException("@In attribute requires non-null value: " + name + "." + variable);
                    }
                    field.setAccessible(true);
                    field.set(instance, value);
                }
            }
        }
        return instance;
    }

    private static Map<String, Class<?>> components() throws Exception {
        if (components == null) {
            components = new HashMap<String, Class<?>>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL marker : Collections.list(loader.getResources("seam.properties"))) {
                List<String> entries = new ArrayList<String>();
                if (marker.getProtocol().equals("jar")) {
                    ((JarURLConnection) marker.openConnection()).getJarFile().stream().map(JarEntry::getName)
                            .forEach(entries::add);
                } else {
                    Path root = Paths.get(marker.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(f -> entries.add(root.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                }
                for (String entry : entries) {
                    if (entry.endsWith(".class")) {
                        Class<?> type = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, loader);
                        Name name = type.getAnnotation(Name.class);
                        if (name != null) {
                            // A later class with the same @Name replaces an earlier one and
                            // @Install precedence is never read, unlike Seam, which keeps the
                            // higher precedence.
                            components.put(name.value(), type);
                        }
                    }
                }
            }
        }
        return components;
    }
}
