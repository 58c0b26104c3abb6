/*
 * Business error for an unauthorized device, always carrying the DEVICE_NOT_AUTHORIZED key with
 * the caller's message and arguments.
 */
package com.bridalio.vault.exception;

public class DeviceNotAuthorizedException extends BusinessException {

  public DeviceNotAuthorizedException(final String message, final Object... args) {
    super(message, ErrorMessageKey.DEVICE_NOT_AUTHORIZED, args);
  }

}
