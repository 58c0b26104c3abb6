package com.bridalio.fpb.security;

import com.bridalio.fpb.digsig.SignatureAlgorithm;

import java.util.HashMap;

public class SignatureAlgorithmConverter {

	private final static HashMap<SignatureAlgorithm, String> protocolToBoyncycastleCertificateCipherNames = new HashMap<SignatureAlgorithm, String>();
	
	static {
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA1_RSA_PKCS1_V1_5, "SHA1withRSA");
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA224_RSA_PKCS1_V1_5, "SHA224withRSA");
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA256_RSA_PKCS1_V1_5, "SHA256withRSA");
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA384_RSA_PKCS1_V1_5, "SHA384withRSA");
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA512_RSA_PKCS1_V1_5, "SHA512withRSA");
		
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA1_RSA_PKCS1_PSS, "SHA1withRSAandMGF1");
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA256_RSA_PKCS1_PSS, "SHA256withRSAandMGF1");
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA384_RSA_PKCS1_PSS, "SHA384withRSAandMGF1");
		protocolToBoyncycastleCertificateCipherNames.put(SignatureAlgorithm.SHA512_RSA_PKCS1_PSS, "SHA512withRSAandMGF1");
	}
	
	public static String getCipherName(SignatureAlgorithm signatureAlgorithm) {
		return protocolToBoyncycastleCertificateCipherNames.get(signatureAlgorithm);
	}
}
