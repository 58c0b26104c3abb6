/*
 * Marker type for request messages; it declares no methods.
 */
package com.bridalio.spm.services.messagewrapers;

public interface RequestWrapper {

}
