// Stand-in for the ksoap2 library's MarshalBase64: once registered, byte[] property values
// are written as base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
