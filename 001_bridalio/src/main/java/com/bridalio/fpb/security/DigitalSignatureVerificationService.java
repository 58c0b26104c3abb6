/*
 * Checks a signature over data against a certificate chosen by alias and version.
 */
package com.bridalio.fpb.security;

import com.bridalio.fpb.digsig.SignatureAlgorithm;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

public interface DigitalSignatureVerificationService {
	/**
	 * In the implementation, a mismatch throws SecurityException and every other failure throws a
	 * checked exception, so returning normally means the signature matched.
	 */
	public void verifyDigitalSignature(byte[] data, byte[] signature, SignatureAlgorithm signatureAlgorithm, String certificateAlias, int certificateVersion) throws SecurityException, CertificateException, IOException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException;
}
