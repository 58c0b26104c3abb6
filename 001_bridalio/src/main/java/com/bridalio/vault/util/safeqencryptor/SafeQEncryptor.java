/*
 * Contract for reversible string encryption. In DefaultSafeQEncryptor, encode(encrypt(s)) gives
 * text that decode turns back into the plaintext.
 */
package com.bridalio.vault.util.safeqencryptor;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public interface SafeQEncryptor {

  byte[] encrypt(String data) throws GeneralSecurityException;

  byte[] decrypt(byte[] data) throws GeneralSecurityException;

  String decode(String code) throws GeneralSecurityException, UnsupportedEncodingException;

  String encode(byte[] data);
}
