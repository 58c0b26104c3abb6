/*
 * Payment-provider error offering all three base constructors: key only, where the message id
 * doubles as message text; message plus key; or cause, message and key.
 */
package com.bridalio.vault.exception;

public class PayExPaymentProviderException extends BusinessException {

  public PayExPaymentProviderException(final ErrorMessageKey key, final Object... args) {
    super(key, args);
  }

  public PayExPaymentProviderException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public PayExPaymentProviderException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }
}
