package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.InitialImportDebtEvent;
import com.bridalio.vault.domain.audit.InitialImportDepositEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.spm.RechargingSession;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;
import com.bridalio.vault.paymentgateway.PaymentGateway;
import com.bridalio.vault.paymentgateway.PaymentGatewayDepositEvent;
import com.bridalio.vault.voucher.Voucher;
import com.bridalio.vault.voucher.VoucherRedemptionEvent;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

/**
 * Entry points for moving money into and out of a customer's personal account. Most of them return
 * the audit event recorded for the operation.
 */
public interface PersonalDepositAndWithdrawalService {

    /**
     * @return customer's personal account balance
     */
    BigDecimal getPersonalAccountBalance(Customer customer, Metadata metadata);

    /**
     * withdraws customer's money
     */
    CashDeskWithdrawalEvent cashDeskWithdraw(Customer customer, BigDecimal amount, String description,
            CashDesk cashDesk, CashDeskOperator operator, BigDecimal roundingDifference, Metadata metadata);

    /**
     * deposits money on customer's account
     */
    CashDeskDepositEvent cashDeskDeposit(Customer customer, BigDecimal amount, String description,
            CashDesk cashDesk, CashDeskOperator operator, Metadata metadata);

    /**
     * Deposit arriving through a payment gateway on behalf of a merchant. depositId and
     * transactionId identify the payment on the merchant and gateway side.
     */
    PaymentGatewayDepositEvent paymentGatewayDeposit(Customer customer, BigDecimal amount, String description, ApiUser merchant, String depositId,
            String transactionId, PaymentGateway paymentGateway, Metadata metadata);

    /**
     * Deposits money from a voucher on customer's account via cash desk.
     */
    VoucherRedemptionEvent voucherCashDeskDeposit(Customer customer, BigDecimal value, String description, Voucher voucher, CashDesk cashDesk,
            CashDeskOperator operator, Metadata metadata);

    /**
     * Deposits money from a voucher on customer's account via self service.
     */
    VoucherRedemptionEvent voucherSelfServiceDeposit(Customer customer, BigDecimal value, String description, Voucher voucher, Metadata metadata);

    /**
     * Deposits money from selected SPM to customer's account
     */
    SpmDepositEvent spmDeposit(Customer customer, BigDecimal amount, String description, RechargingSession session);

    /**
     * Deposits money from selected SPM to customer's account without creating a deposit event
     */
    void offlineSpmDeposit(Customer customer, BigDecimal amount, String description, RechargingSession session);

    /**
     * Check to make before any deposit above. It is true when the amount would take the customer
     * over the maximum allowed.
     */
    boolean depositWillExceedMaximumLimit(Customer customer, BigDecimal amount);

    /**
     * Adds an initial amount of money to the customer's account.
     */
    InitialImportDepositEvent initialImportDeposit(Customer customer, BigDecimal amount, Metadata metadata);

    /**
     * Adds an initial debt to the customer's account.
     */
    InitialImportDebtEvent initialImportDebt(Customer customer, BigDecimal amount, ApiUser apiUser, Metadata metadata);

    /**
     * Callers should check these before calling the deposit or withdrawal methods.
     */
    boolean supportsDeposits();

    boolean supportsWithdrawals();
}
