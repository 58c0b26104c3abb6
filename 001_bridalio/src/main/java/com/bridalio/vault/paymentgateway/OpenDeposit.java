/*
 * Persists one gateway deposit as a JPA entity in table OPEN_DEPOSIT, from preparation to its
 * final state. The package-private factory of creates it in state NEW with its customer, money
 * account and merchant. Package-private setters let same-package service code later attach the
 * amount, gateway, transaction id, return URL and state. Public getters expose every field, and
 * only the terms-and-conditions flag has a public setter.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "OPEN_DEPOSIT")
public class OpenDeposit {

    /**
     * Surrogate key drawn from the database sequence OPEN_DEPOSIT_SEQUENCE. It stays null until
     * the entity is persisted, unlike depositId, which is set at creation.
     */
    @Id
    @GeneratedValue(generator = "OPEN_DEPOSIT_SEQUENCE")
    @SequenceGenerator(name = "OPEN_DEPOSIT_SEQUENCE", sequenceName = "OPEN_DEPOSIT_SEQUENCE")
    private Long id;

    /**
     * External identifier that callers pass to every service call; OpenDepositServiceImpl fills it
     * with a random UUID string.
     */
    @Column(name = "DEPOSIT_ID")
    private String depositId;

    /**
     * Gateway-side transaction id. It is null until the first payment status update stores it, and
     * later updates must report the same value.
     */
    @Column(name = "TRANSACTION_ID")
    private String transactionId;

    @Column(name = "AMOUNT")
    private BigDecimal amount;

    @Column(name = "DESCRIPTION")
    private String description;

    @ManyToOne
    @JoinColumn(name = "PAYMENT_GATEWAY_ID")
    private PaymentGateway paymentGateway;

    /**
     * Stored by enum name, so renaming a PaymentState constant no longer matches existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATE")
    private PaymentState state;

    /**
     * Gateway description stored when a payment is reported FAILED.
     */
    @Column(name = "FAILURE_REASON")
    private String failureReason;

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    @ManyToOne(targetEntity = MoneyAccount.class)
    @JoinColumn(name = "MONEY_ACCOUNT_ID")
    private MoneyAccount moneyAccount;

    /**
     * The merchant is an ApiUser, stored under column API_USER_ID.
     */
    @ManyToOne
    @JoinColumn(name = "API_USER_ID")
    private ApiUser merchantAccount;

    /**
     * Converted between UTC on the Java side and the JVM's default time zone in the database
     * column.
     */
    @Column(name = "CREATED_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"),
            @Parameter(name = "javaZone", value = "UTC")})
    private DateTime createdDate;

    @Column(name = "RETURN_URL")
    private String returnUrl;

    /**
     * Defaults to false; the service's termsAndConditionsAccepted sets it to true through the
     * public setter.
     */
    @Column(name = "TERMS_CONDS_ACCEPTED")
    private boolean termsAndConditionsAccepted;

    /**
     * Builds an unsaved deposit in state NEW. Id, transaction id, gateway, failure reason and
     * return URL stay null, and the terms flag stays false, until later steps set them.
     */
    static OpenDeposit of(String depositId, BigDecimal amount, String description, Customer customer, MoneyAccount moneyAccount, ApiUser merchantAccount,
            DateTime createdDate) {

        OpenDeposit openDeposit = new OpenDeposit();
        openDeposit.depositId = depositId;
        openDeposit.amount = amount;
        openDeposit.description = description;

        openDeposit.customer = customer;
        openDeposit.moneyAccount = moneyAccount;

        openDeposit.merchantAccount = merchantAccount;

        openDeposit.state = PaymentState.NEW;
        openDeposit.createdDate = createdDate;

        return openDeposit;
    }

    public Long getId() {
        return id;
    }

    public String getDepositId() {
        return depositId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public PaymentGateway getPaymentGateway() {
        return paymentGateway;
    }

    void setPaymentGateway(PaymentGateway paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public PaymentState getState() {
        return state;
    }

    void setState(PaymentState state) {
        this.state = state;
    }

    public String getFailureReason() {
        return failureReason;
    }

    void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public Customer getCustomer() {
        return customer;
    }

    public MoneyAccount getMoneyAccount() {
        return moneyAccount;
    }

    public ApiUser getMerchantAccount() {
        return merchantAccount;
    }

    public DateTime getCreatedDate() {
        return createdDate;
    }

    public String getReturnUrl() { return returnUrl; }

    void setReturnUrl(String returnUrl){ this.returnUrl = returnUrl; }

    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted){ this.termsAndConditionsAccepted = termsAndConditionsAccepted; }
}
