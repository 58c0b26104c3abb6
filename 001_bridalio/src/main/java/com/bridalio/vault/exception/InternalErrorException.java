/*
 * Internal failure with the INTERNAL_ERROR key fixed, plus the caller's message and arguments.
 */
package com.bridalio.vault.exception;

public class InternalErrorException extends BusinessException {

  public InternalErrorException(final String message, final Object... args) {
    super(message, ErrorMessageKey.INTERNAL_ERROR, args);
  }

}
