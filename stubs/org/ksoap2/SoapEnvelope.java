// Stand-in for the ksoap2 library (served by no registry): the SOAP version constants and the
// envelope the request and the reply body travel in.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final int VER12 = 120;
	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** VER11 or VER12 (the raw values 110 and 120 mean the same). */
	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public String envelopeNamespace() {
		return version >= VER12 ? ENV12 : ENV11;
	}
}
