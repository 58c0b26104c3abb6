/*
 * Encrypts strings with DES under a fixed key and turns the ciphertext into a text form of signed
 * byte values. encode writes "code" followed by each byte after a comma. decode strips the "code,"
 * prefix, parses the bytes back, decrypts them and reads the result as UTF-8. encrypt and decrypt
 * rebuild the key and cipher on every call and share no state besides the key bytes.
 */
package com.bridalio.vault.util.safeqencryptor;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSafeQEncryptor implements SafeQEncryptor {

  private static final Logger logger = LoggerFactory.getLogger(DefaultSafeQEncryptor.class);

  /**
   * Key bytes fed to DESKeySpec by both encrypt and decrypt. The two must match for decrypt to
   * reverse encrypt.
   */
  private static final byte[] DES = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};

  @Override
  public byte[] encrypt(String data) throws GeneralSecurityException {
    try {
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey key = keyFactory.generateSecret(new DESKeySpec(DES));
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      byte[] dataBytes;
      try {
        dataBytes = data.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        logger.error("Encoding UTF-8 is not supported by the system. Default system encoding will be used", e);
        dataBytes = data.getBytes();
      }
      return cipher.doFinal(dataBytes);
    } catch (Exception e) {
      throw new GeneralSecurityException(e);
    }
  }

  @Override
  public byte[] decrypt(byte[] data) throws GeneralSecurityException {
    try {
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey key = keyFactory.generateSecret(new DESKeySpec(DES));
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, key);
      return cipher.doFinal(data);
    } catch (Exception e) {
      throw new GeneralSecurityException(e);
    }
  }

  /**
   * Decode password given as comma-separated byte values, optionally prefixed with "code,".
   */
  @Override
  public String decode(String password) throws GeneralSecurityException, UnsupportedEncodingException {
    if (password.startsWith("code,")) {
      password = password.substring(5);
    }
    String[] splittedPassword = password.split(",");

    byte[] bytes = new byte[splittedPassword.length];
    for (int i = 0; i < bytes.length; i++) {
      // Byte.valueOf accepts signed values from -128 to 127. Anything else throws
      // NumberFormatException, which is not wrapped here.
      bytes[i] = Byte.valueOf(splittedPassword[i]);
    }

    return new String(decrypt(bytes), "UTF-8");
  }

  /**
   * Encode data as "code" followed by comma-separated byte values.
   */
  @Override
  public String encode(byte[] data) {
    // For bytes {-3, 12} this yields "code,-3,12", which decode splits back into the same two
    // bytes. An empty array yields just "code".
    StringBuilder resultCode = new StringBuilder();
    resultCode.append("code");
    for (byte b : data) {
      resultCode.append(",").append(b);
    }

    return resultCode.toString();
  }
}
