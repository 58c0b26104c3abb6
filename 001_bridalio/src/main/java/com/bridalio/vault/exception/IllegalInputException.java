package com.bridalio.vault.exception;

/**
 * Exception indicating that the input provided by the user is not valid (e.g. non-existent ID provided).
 */
public class IllegalInputException extends BusinessException {
  /**
   * default serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  public IllegalInputException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public IllegalInputException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }
}
