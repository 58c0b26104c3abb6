/*
 * Loads X.509 certificates from classpath resources when the bean is initialised and checks
 * signatures against them. init must run first, because it is the only place that fills the
 * certificate map. The map key is the lower-cased file name without ".crt". verifyDigitalSignature
 * looks up the key "alias_version", hands the certificate to the expiration watchdog, maps the
 * algorithm to a JCA name and verifies with the "BC" provider. Any failure is reported by
 * throwing, never by a return value.
 */
package com.bridalio.fpb.security;

import com.bridalio.fpb.digsig.SignatureAlgorithm;
import com.bridalio.fpb.server.FpbProtocolsContext;
import com.bridalio.vault.util.CertificateExpirationWatchdog;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultDigitalSignatureVerificationService implements DigitalSignatureVerificationService {

	private final String[] certificateFileNames = new String[] { "recharging_1.crt" };
	
	@Autowired
	private CertificateExpirationWatchdog certificateExpirationWatchdog;
	private static final Logger logger = LoggerFactory.getLogger(DefaultDigitalSignatureVerificationService.class);
	/**
	 * Both getCertificateMapKey overloads must produce the same key form: file "recharging_1.crt"
	 * gives "recharging_1", and alias "Recharging" with version 1 also gives "recharging_1".
	 */
	private HashMap<String, Certificate> certificates = new HashMap<String, Certificate>();
	@Autowired
	private FpbProtocolsContext fpbProtocolsContext;
	

	@PostConstruct
	public void init() throws CertificateException, IOException {
		logger.debug("Loading certificates");
		for (String certificateFile : getCertificateFileNames()) {
			logger.info("Loading certificate '{}'", certificateFile);
			// A relative resource name resolves against this class's package directory, not the
			// classpath root.
			InputStream is = getClass().getResourceAsStream(certificateFile);
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> certs = certFactory.generateCertificates(is);
			// Each file must hold exactly one certificate. Zero or several aborts init with a
			// CertificateException, so the bean fails to start.
			if (certs.size() != 1) {
				String errMsg = String.format("Invalid certificate file '%s'. It contains %s certificates, but must contains exactly one certificate.", certificateFile, certs.size());
				logger.error(errMsg);
				throw new CertificateException(errMsg);
			}
			X509Certificate cert = (X509Certificate) certs.iterator().next();
			verifyCertificate(cert);
			String certKey = getCertificateMapKey(certificateFile);
			logger.info("Loaded certificate '{}' as '{}'", certificateFile, certKey);
			// A later file that maps to the same key replaces the earlier certificate.
			certificates.put(certKey, cert);
		}
		logger.info("Loaded {} certificates", certificates.size());
	}

	private String getCertificateMapKey(String certFile) {
		// Lower-casing comes first, so "Recharging_1.CRT" becomes "recharging_1". The replace
		// removes every ".crt" occurrence, not only a trailing one.
		return certFile.toLowerCase().replace(".crt", "");
	}

	private void verifyCertificate(X509Certificate cert) {
		logger.info("TODO: verify that certificate is valid");
		logger.info("TODO: verify that certificate is signed by trusted CA");
	}

	@Override
	public void verifyDigitalSignature(byte[] data, byte[] signature, SignatureAlgorithm signatureAlgorithm,
			String certificate_alias, int certificate_version) throws SecurityException, CertificateException,
			IOException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		Certificate cert = findCertificate(certificate_alias, certificate_version);
		certificateExpirationWatchdog.watch(cert);
		String cipherName = SignatureAlgorithmConverter.getCipherName(signatureAlgorithm);
		// A null name means the algorithm has no mapping. This is rejected before any Signature
		// object is created.
		if (cipherName == null) {
			String errMsg = "Unsupported digital signature type: " + signatureAlgorithm.name();
			logger.error(errMsg);
			throw new NoSuchAlgorithmException(errMsg);
		}
		
		// The "BC" provider must already be registered with the JCA, otherwise
		// NoSuchProviderException is thrown.
		Signature sig = Signature.getInstance(cipherName, "BC");
		// Verification uses the public key carried by the looked-up certificate.
		sig.initVerify(cert);
		sig.update(data, 0, data.length);
		
		// A mismatch is raised as the unchecked SecurityException, so callers treat a normal
		// return as a verified signature.
		if (!sig.verify(signature)) {
			throw new SecurityException("Digital signature doesn't match");
		}

		logger.debug("Message signature verified ok");
	}
	
	/**
	 * An unknown alias or version combination becomes a CertificateException rather than a null
	 * result.
	 */
	private Certificate findCertificate(String alias, int version) throws CertificateException {
		Certificate cert = certificates.get(getCertificateMapKey(alias, version));
		if (cert == null) {
			String errMgs = String.format("Certificate '%s' version %s not found", alias, version);
			logger.error(errMgs);
			throw new CertificateException(errMgs);
		}
		
		return cert;
	}

	private String getCertificateMapKey(String alias, int version) {
		return String.format("%s_%s", alias.toLowerCase(), version);
	}
	
	
	/**
	 * This is protected, so a subclass override changes which resources init loads.
	 */
	protected String[] getCertificateFileNames() {
		return certificateFileNames;
	}
}
