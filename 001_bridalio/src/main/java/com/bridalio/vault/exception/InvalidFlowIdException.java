package com.bridalio.vault.exception;

/**
 * Exception indicating that the flow id provided has not been found.
 */
public class InvalidFlowIdException extends FlowException {

  /**
   * Creates a <code>InvalidFlowIdException</code> with the given message.
   *
   * @param message may be <code>null</code>
   */
  public InvalidFlowIdException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public InvalidFlowIdException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }

}
