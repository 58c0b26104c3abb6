/*
 * Command values carried by DigitalSignatureRequestWrapper.
 */
package com.bridalio.spm.services.messagewrapers;

public enum DigitalSignatureRequestedCommandEnum {

	START_SIGN_SESSION,
	CERTIFICATE,
	SIGNED_DATA;
	
}
