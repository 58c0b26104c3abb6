/*
 * Marker type for response messages; it declares no methods.
 */
package com.bridalio.spm.services.messagewrapers;

public interface ResponseWrapper {

}
