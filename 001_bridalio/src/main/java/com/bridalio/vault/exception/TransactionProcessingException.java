/*
 * Transaction processing error; both constructors pass message, key and arguments through, one
 * also attaching the underlying cause, and the class declares its own serialVersionUID.
 */
package com.bridalio.vault.exception;

public class TransactionProcessingException extends BusinessException {
  /**
   * default serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  public TransactionProcessingException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public TransactionProcessingException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }
}
