/*
 * Service contract for listing, creating, updating and changing the state of payment gateways,
 * paired with the state methods on PaymentGateway. Gateways are addressed by id, and each state
 * change has a single-id form and a list form.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;

import java.math.BigDecimal;
import java.util.List;

/**
 * Interface for managing PaymentGatewayPlugins.
 */
public interface PaymentGatewayPluginManagementService {

  List<PaymentGateway> getEnabledPaymentGateways();

  /**
   * Active here means not removed, so the result includes disabled gateways as well as enabled
   * ones.
   */
  FilterResult<PaymentGateway> getActivePaymentGateways(BaseFilter filter);

  /**
   * Every editable gateway field is passed in together, including its initial state.
   */
  PaymentGateway createPaymentGateway(String name, String url, String iconUrl, PaymentGatewayState state, String termsAndConditions, boolean showTermsAndConditions, BigDecimal minimumDepositAmount);

  PaymentGateway getPaymentGateway(Long id);

  void updatePaymentGateway(Long paymentGatewayId, String name, String url, String iconUrl, PaymentGatewayState state, String termsAndConditions, boolean showTermsAndConditions, BigDecimal minimumDepositAmount);

  void removePaymentGateway(Long id);

  void enablePaymentGateway(Long id);

  void disablePaymentGateway(Long id);

  void enablePaymentGateways(List<Long> ids);

  void disablePaymentGateways(List<Long> ids);

  /**
   * List counterpart of removePaymentGateway.
   */
  void removePaymentGateways(List<Long> ids);

  int getEnabledPaymentGatewayCount();
}
