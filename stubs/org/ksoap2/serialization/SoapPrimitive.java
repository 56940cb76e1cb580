// Stand-in for the ksoap2 library's SoapPrimitive: an element of the reply that holds only
// text; toString() gives the text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
