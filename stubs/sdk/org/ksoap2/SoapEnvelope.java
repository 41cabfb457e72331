/*
 * Stand-in for the ksoap2 SOAP client, kept in this project's stubs/ because no registry serves it
 * (this is not the ksoap2 project's code). It holds what DataSyncUtil sets on an envelope; the
 * subclass SoapSerializationEnvelope writes the request and reads the reply.
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.0/1.1, both written in the 1.1 envelope namespace. */
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
