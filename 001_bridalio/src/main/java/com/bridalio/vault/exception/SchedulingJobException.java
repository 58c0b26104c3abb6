/*
 * Error for scheduled jobs that forwards message, key, arguments and an optional cause straight to
 * the base class without changes.
 */
package com.bridalio.vault.exception;

public class SchedulingJobException extends BusinessException {
  public SchedulingJobException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key, args);
  }

  public SchedulingJobException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key, args);
  }
}
