package com.bridalio.vault.exception;

public class DeviceUnauthorizedException extends Exception {
  /**
   * default serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates a <code>DeviceUnauthorizedException</code> with the given message.
   *
   * @param message may be <code>null</code>
   */
  public DeviceUnauthorizedException(final String message) {
    super(message);
  }

}
