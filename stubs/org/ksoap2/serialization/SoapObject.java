// Replacement for ksoap2's SoapObject (see org.ksoap2.SoapEnvelope): a web method call, its
// namespace and its parameters in the order they were added.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Stores text; ksoap2 keeps the value object.
        properties.add(new String[] {name, value == null ? "" : value.toString()});
        return this;
    }
}
