// Stand-in for kSOAP2's SoapObject: an operation (or reply) name with its named properties.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	final String namespace;
	final String name;
	final Map<String, Object> properties = new LinkedHashMap<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String propertyName, Object value) {
		// A repeated name overwrites the earlier value in place, whereas kSOAP2 keeps every added
		// property, repeats included.
		properties.put(propertyName, value);
		return this;
	}

	public Object getProperty(String propertyName) {
		if (!properties.containsKey(propertyName))
			throw new RuntimeException("illegal property: " + propertyName);
		return properties.get(propertyName);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	Map<String, Object> properties() {
		return properties;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (Map.Entry<String, Object> property : properties.entrySet())
			text.append(property.getKey()).append('=').append(property.getValue()).append("; ");
		return text.append('}').toString();
	}
}
