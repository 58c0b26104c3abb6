/*
 * Defines the deposit operations, each keyed by the depositId string that prepareDeposit returns.
 * The implementation accepts prepareDeposit, then updatePaymentInformation, then startPayment,
 * which yields a redirect URL, then updatePaymentForDeposit to pull the gateway's result, because
 * each step checks the state the previous one left. cancelOpenDeposit and expireOpenDeposit remove
 * deposits, and the remaining methods query them.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public interface OpenDepositService {

    String prepareDeposit(String customerGuid, BigDecimal amount, String currency,  Long merchantAccountId, String description, String returnUrl);

    void updatePaymentInformation(String depositId, BigDecimal amount, Long paymentGatewayId);

    void termsAndConditionsAccepted(String depositId);

    String startPayment(String depositId, Locale locale, String returnUrl);

    PaymentState updatePaymentForDeposit(String depositId, Metadata metadata);

    OpenDeposit getOpenDeposit(String depositId);

    void cancelOpenDeposit(String depositId);

    FilterResult<OpenDeposit> filterCreatedAndPendingDeposits(String accountName, Long paymentGatewayId, String depositId,
                                                              String transactionId, BaseFilter baseFilter);

    List<OpenDeposit> getPendingDepositsForMoneyAccount(Long moneyAccountId);

    void expireOpenDeposit(String depositId);

    List<OpenDeposit> getPendingDepositsCreatedBefore(DateTime pointInTime);

    List<OpenDeposit> getDepositsCreatedBefore(DateTime pointInTime);
}
