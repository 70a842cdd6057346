// Stand-in for Restlet: the parameters of a query string, in order, first value of each name.
package org.restlet.data;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Form {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public Form(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                // Drops later values of a repeated name; Restlet's Form keeps every parameter.
                values.putIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    public String getFirstValue(String name) {
        return values.get(name);
    }

    public Set<String> getNames() {
        return values.keySet();
    }
}
