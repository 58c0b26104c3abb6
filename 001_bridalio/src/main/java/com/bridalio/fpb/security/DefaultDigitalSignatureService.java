/*
 * Produces signatures with one fixed SHA-256 RSA PKCS#1 v1.5 algorithm, building a new
 * java.security.Signature for each call so that calls share no signing state.
 */
package com.bridalio.fpb.security;

import com.bridalio.fpb.digsig.SignatureAlgorithm;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs data with the signature algorithm it announces, through the BouncyCastle provider ("BC").
 */
public class DefaultDigitalSignatureService implements DigitalSignatureService {

	private final SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.SHA256_RSA_PKCS1_V1_5;

	@Override
	public byte[] signData(byte[] encodedMessage, PrivateKey privateKey) {
		try {
			// Needs the BC provider registered beforehand, otherwise getInstance throws
			// NoSuchProviderException, which the catch below reports.
			Signature signature = Signature.getInstance(SignatureAlgorithmConverter.getCipherName(signatureAlgorithm), "BC");
			signature.initSign(privateKey);
			signature.update(encodedMessage);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			// Every checked crypto failure is rethrown as a SecurityException that keeps the
			// original as its cause.
			throw new SecurityException("Signing failed", e);
		}
	}

	@Override
	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
}
