package com.bridalio.vault.exception;

public class EntitlementNotFoundException extends IllegalInputException {

  /**
   * default serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates a <code>EntitlementNotFoundException</code> with the given message.
   *
   * @param message may be <code>null</code>
   */
  public EntitlementNotFoundException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public EntitlementNotFoundException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }

}
