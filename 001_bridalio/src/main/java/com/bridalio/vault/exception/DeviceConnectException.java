package com.bridalio.vault.exception;

public class DeviceConnectException extends RuntimeException {
  /**
   * default serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates a <code>DeviceConnectException</code> with the given message.
   *
   * @param message may be <code>null</code>
   */
  public DeviceConnectException(final String message) {
    super(message);
  }
}
