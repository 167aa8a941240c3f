/*
 * Stand-in for ksoap2-android's SoapObject, written for this project. A named element with its
 * children in order; a child is a String (text-only element) or another SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> properties = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		properties.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/** "anyType{name=value; ...}", children included, so a text search finds what they hold. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("anyType{");
		for (int i = 0; i < properties.size(); i++) {
			text.append(propertyNames.get(i)).append('=').append(properties.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
