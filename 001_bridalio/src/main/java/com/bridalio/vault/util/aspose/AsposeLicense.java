package com.bridalio.vault.util.aspose;

import com.aspose.words.License;
import com.bridalio.vault.util.safeqencryptor.SafeQEncryptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;

/**
 * Contains logic for proper decoding and setting Aspose license key.
 */
public class AsposeLicense {
    private static final Logger logger = LoggerFactory.getLogger(AsposeLicense.class);


    // Encrypted license password (placeholder)
    private static final byte[] licensePassword = new byte[24];

    private static final String encodedLicensePath = "aspose/LAT.enc";

    @Autowired
    private SafeQEncryptor safeQEncryptor;

    /**
     * Activate valid Aspose reporting license.
     */
    @PostConstruct
    public void activateAsposeLicense() {
        try {

            InputStream decodedLicenseIS = getAsposeLicense(
                    new ClassPathResource(encodedLicensePath).getInputStream(),
                    getDecryptedPassword());
            License license = new License();
            license.setLicense(decodedLicenseIS);
            logger.info("Aspose license is set. Aspose library is ready to use.");

        } catch (Exception e) {
            logger.error("Aspose license was not correctly set. The following error occurred during the process: " +
                    "'{}'", e.getMessage());
        }
    }

    /**
     * Decrypt password in order to unlock Aspose license.
     */
    private String getDecryptedPassword() throws GeneralSecurityException {
        return new String(safeQEncryptor.decrypt(licensePassword));
    }

    /**
     * Obtain the decoded Aspose license.
     *
     * @param encodedLicenseIS encoded license InputStream
     * @param asposeLicensePassword - license password
     * @return decoded Aspose license InputStream
     * @throws GeneralSecurityException, IOException
     */
    private InputStream getAsposeLicense(InputStream encodedLicenseIS, String asposeLicensePassword)
            throws GeneralSecurityException, IOException {

        //sanity check
        if (StringUtils.isBlank(asposeLicensePassword)) {
            throw new IllegalArgumentException("The provided Aspose license password cannot be empty.");
        }

        return decodeLicence(encodedLicenseIS, asposeLicensePassword);
    }

    /**
     * Decode the license.
     *
     * @param encodedLicenseIS encoded license InputStream
     * @param password password to decode by
     * @return Aspose decoded license InputStream
     * @throws IOException
     */
    private InputStream decodeLicence(InputStream encodedLicenseIS, String password) throws IOException {
        String decodedLicense = decode(IOUtils.toCharArray(encodedLicenseIS), password);
        return new ByteArrayInputStream(decodedLicense.getBytes("UTF-8"));
    }

    /**
     * The license content is encoded using XOR with the password, so it is decoded with the same XOR method.
     *
     * @param originalBytes text to be decoded
     * @param password password to decode by
     * @return decoded text
     */
    private String decode(char[] originalBytes, String password) {
        StringBuilder decoded = new StringBuilder();

        for (int i = 0; i < originalBytes.length; i++) {
            decoded.append((char) (originalBytes[i] ^ password.charAt(i % password.length())));
        }
        return decoded.toString();
    }


}
