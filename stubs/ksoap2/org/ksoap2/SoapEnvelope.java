/*
 * Stand-in for ksoap2-android's SoapEnvelope, written for this project (the library is not served
 * by the registries here). Only what the app calls: the SOAP 1.1 version constant and bodyIn.
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1 envelope. */
	public static final int VER11 = 110;

	/** The answer: the Body's first element, parsed by the transport. */
	public Object bodyIn;
}
