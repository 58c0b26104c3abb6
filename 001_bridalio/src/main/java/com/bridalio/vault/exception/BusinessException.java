/*
 * Abstract root of the vault's business errors; every constructor hands the key's message id to
 * the infrastructure base and keeps the key itself for getKey.
 */
package com.bridalio.vault.exception;

public abstract class BusinessException extends com.bridalio.appinfrastructure.business.BusinessException {
  /**
   * default serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  private final ErrorMessageKey key;

  /**
   * Here the message id is passed twice, serving as the message text as well; a null key throws
   * NullPointerException before the field is set.
   */
  public BusinessException(final ErrorMessageKey key, final Object... args) {
    super(key.getMessageId(), key.getMessageId(), args);
    this.key = key;
  }

  public BusinessException(final String message, final ErrorMessageKey key, final Object... args) {
    super(message, key.getMessageId(), args);
    this.key = key;
  }

  public BusinessException(final Throwable e, final String message, final ErrorMessageKey key, final Object... args) {
    super(e, message, key.getMessageId(), args);
    this.key = key;
  }

  public ErrorMessageKey getKey() {
    return key;
  }
}
