/*
 * Wraps the cause of a repeated reservation creation in a fixed message under the INVALID_STATE
 * key, with no message arguments.
 */
package com.bridalio.vault.exception;

public class DuplicateReservationException extends BusinessException {

  public DuplicateReservationException(final Throwable throwable) {
    super(throwable,
            "Reservation has already been created.",
            ErrorMessageKey.INVALID_STATE);
  }

}
