/*
 * Not-found error that takes a message, key and arguments, plus an optional cause, and hands them
 * unchanged to IllegalInputException, so any handler for that type also catches it.
 */
package com.bridalio.vault.exception;

public class EntityNotFoundException extends IllegalInputException {
  /**
   * default serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  public EntityNotFoundException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public EntityNotFoundException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }
}
