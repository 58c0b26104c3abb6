/*
 * Signs bytes with a private key and reports the algorithm it uses.
 */
package com.bridalio.fpb.security;

import com.bridalio.fpb.digsig.SignatureAlgorithm;

import java.security.PrivateKey;

public interface DigitalSignatureService {
	public byte[] signData(byte[] encodedMessage, PrivateKey privateKey);
	public SignatureAlgorithm getSignatureAlgorithm();
}
