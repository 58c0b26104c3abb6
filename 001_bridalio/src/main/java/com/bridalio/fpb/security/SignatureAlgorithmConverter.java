/*
 * Translates each protocol signature algorithm into the algorithm name string used to look up a
 * signature engine, using a fixed table built once when the class loads.
 */
package com.bridalio.fpb.security;

import com.bridalio.fpb.digsig.SignatureAlgorithm;

import java.util.HashMap;

public class SignatureAlgorithmConverter {

	/**
	 * Filled only in the static initializer below and only read afterwards.
	 */
	private final static HashMap<SignatureAlgorithm, String> protocolToBouncyCastleCipherNames = new HashMap<SignatureAlgorithm, String>();
	
	static {
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA1_RSA_PKCS1_V1_5, "SHA1withRSA");
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA224_RSA_PKCS1_V1_5, "SHA224withRSA");
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA256_RSA_PKCS1_V1_5, "SHA256withRSA");
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA384_RSA_PKCS1_V1_5, "SHA384withRSA");
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA512_RSA_PKCS1_V1_5, "SHA512withRSA");
		
		// The PSS entries use names ending in andMGF1, while the PKCS#1 v1.5 entries above use the
		// plain withRSA form.
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA1_RSA_PKCS1_PSS, "SHA1withRSAandMGF1");
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA256_RSA_PKCS1_PSS, "SHA256withRSAandMGF1");
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA384_RSA_PKCS1_PSS, "SHA384withRSAandMGF1");
		protocolToBouncyCastleCipherNames.put(SignatureAlgorithm.SHA512_RSA_PKCS1_PSS, "SHA512withRSAandMGF1");
	}
	
	/**
	 * Returns null for any algorithm without an entry, and for a null argument, so callers must
	 * check the result.
	 */
	public static String getCipherName(SignatureAlgorithm signatureAlgorithm) {
		return protocolToBouncyCastleCipherNames.get(signatureAlgorithm);
	}
}
