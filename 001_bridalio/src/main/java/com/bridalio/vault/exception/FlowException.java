/*
 * Concrete subtype that flow code can throw directly; both constructors need an explicit message
 * and key, optionally with a cause.
 */
package com.bridalio.vault.exception;

/**
 * Base exception for UI flows.
 */
public class FlowException extends BusinessException {
  public FlowException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public FlowException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }
}
