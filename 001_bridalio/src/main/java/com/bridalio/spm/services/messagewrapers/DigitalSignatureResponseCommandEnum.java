/*
 * Command values carried by DigitalSignatureResponseWrapper.
 */
package com.bridalio.spm.services.messagewrapers;

public enum DigitalSignatureResponseCommandEnum {

	GET_CERT,
	SIGN_DATA,
	DONE;
	
}
