/*
 * Business exception for payment gateway plugin failures, passing a message, an error message key
 * and message parameters to BusinessException, with an optional cause.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;

public class PaymentGatewayPluginException extends BusinessException {

  private static final long serialVersionUID = 1L;

  public PaymentGatewayPluginException(String s, ErrorMessageKey key, Object... messageParams) {
    super(s, key, messageParams);
  }

  /**
   * Use this form to keep the underlying failure as the cause.
   */
  public PaymentGatewayPluginException(Throwable throwable, String message, ErrorMessageKey key, Object... messageParams) {
    super(throwable, message, key, messageParams);
  }
}
