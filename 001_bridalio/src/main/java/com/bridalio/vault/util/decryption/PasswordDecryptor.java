/*
 * Turns a configured password into plain text: when the decryption flag is set, each call reads
 * raw key bytes from the configured file, Base64-decodes the input and AES-decrypts it; otherwise
 * the input is returned unchanged.
 */
package com.bridalio.vault.util.decryption;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;

/**
 * Decryptor for passwords. When enabled, this component decrypts passwords given in obfuscated form
 * base64(encrypt(password, secretKey)), with the secret key read from a file.
 */
public class PasswordDecryptor {

	private static final String ALGORITHM = "AES";
	private static final String ENCODING = "UTF-8";

	@Value("${security.usePasswordDecryption:false}")
	private boolean usePasswordDecryption;
	/**
	 * The key file is read only when decryption is enabled, so the empty default path is never
	 * touched while the flag is false.
	 */
	@Value("file:${security.passwordDecryptionSecretKeyPath:}")
	private Resource secretKeyPath;

	public String decrypt(String password) throws IOException, ClassNotFoundException, GeneralSecurityException {
		if (usePasswordDecryption) {
			return decrypt(loadSecretKey(), password);
		} else {
			return password;
		}
	}

	private SecretKey loadSecretKey() throws IOException {
		// The whole file content becomes the key, so its length must be a valid AES key size or
		// cipher initialisation fails.
		byte [] secretKey = Files.readAllBytes(secretKeyPath.getFile().toPath());
		return new SecretKeySpec(secretKey, ALGORITHM);
	}

	private String decrypt(SecretKey key, String encrypted) throws GeneralSecurityException, UnsupportedEncodingException {
		final Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		try {
			byte[] original = cipher.doFinal(Base64.getDecoder().decode(encrypted));
			return new String(original, ENCODING);
		} catch(GeneralSecurityException e) {
			// Only failures in doFinal become unchecked here; errors from getInstance or init
			// still propagate as checked exceptions.
			throw new RuntimeException(String.format("Password '%s' is invalid for decryption.", encrypted), e);
		}
	}

}
