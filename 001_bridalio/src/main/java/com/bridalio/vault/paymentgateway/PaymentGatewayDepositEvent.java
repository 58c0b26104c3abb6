/*
 * Audit record of a deposit made through a payment gateway, stored in the audit event table under
 * its own discriminator value. It exposes the customer, merchant account, amount and resulting
 * balance through the customer money account, merchant account and personal balance change event
 * interfaces. Instances are built only through the static factory, which fills every field at
 * once; the class has no setters.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MerchantAccountEvent;
import com.bridalio.vault.domain.audit.PersonalBalanceChangeEvent;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("PAYMENT_GATEWAY_DEPOSIT")
public class PaymentGatewayDepositEvent
    extends AuditEvent
    implements CustomerMoneyAccountEvent, MerchantAccountEvent, PersonalBalanceChangeEvent {

  /**
   * Mapped onto the discriminator column as read-only, so Hibernate never writes it. The
   * initializer gives new instances the right type before they are persisted.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
  private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.PAYMENT_GATEWAY_DEPOSIT;

  @ManyToOne
  @JoinColumn(name = "CUSTOMER_ID")
  private Customer customer;

  @ManyToOne
  @JoinColumn(name = "API_USER_ID")
  private ApiUser merchantAccount;

  @Column(name = "PERSONAL_AMOUNT")
  private BigDecimal personalAmount;

  @Column(name = "BALANCE_CHANGE")
  private BigDecimal balanceChange;

  @Column(name = "FINAL_PERSONAL_BALANCE")
  private BigDecimal finalPersonalBalance;

  @Column(name = "DEPOSIT_ID")
  private String depositId;

  @ManyToOne
  @JoinColumn(name = "PAYMENT_GATEWAY_ID")
  private PaymentGateway paymentGateway;

  @Column(name = "TRANSACTION_ID")
  private String transactionId;

  @Column(name = "DESCRIPTION")
  private String description;

  /**
   * personalAmount is stored both as the amount and as the balance change, so those two always
   * match. personalAccountBalance is kept as the final balance as given and is not computed here.
   */
  public static
  PaymentGatewayDepositEvent of(Customer customer, ApiUser merchantAccount, BigDecimal personalAmount, BigDecimal personalAccountBalance,
                                String depositId, PaymentGateway paymentGateway, String transactionId, String description, DateTime date) {
    PaymentGatewayDepositEvent event = new PaymentGatewayDepositEvent();
    event.customer = customer;
    event.merchantAccount = merchantAccount;
    event.personalAmount = personalAmount;
    event.balanceChange = personalAmount;
    event.finalPersonalBalance = personalAccountBalance;
    event.depositId = depositId;
    event.paymentGateway = paymentGateway;
    event.transactionId = transactionId;
    event.description = description;
    event.setDate(date);
    return event;
  }

  @Override
  public CustomerMoneyAccountEventType getType() {
    return type;
  }

  @Override
  public Customer getCustomer() {
    return customer;
  }

  /**
   * Delegates to the event type, so every deposit event shares the same default text.
   */
  @Override
  public String getDefaultDescription() {
    return type.getDefaultDescription();
  }

  @Override
  public ApiUser getMerchantAccount() {
    return merchantAccount;
  }

  @Override
  public BigDecimal getPersonalAmount() {
    return personalAmount;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public BigDecimal getBalanceChange() {
    return balanceChange;
  }

  public String getDepositId() {
    return depositId;
  }

  public PaymentGateway getPaymentGateway() {
    return paymentGateway;
  }

  public String getTransactionId() {
    return transactionId;
  }

  /**
   * Returns the same value as getPersonalAmount().
   */
  public BigDecimal getAmount() {
    return personalAmount;
  }

  @Override
  public BigDecimal getFinalPersonalBalance() {
    return finalPersonalBalance;
  }
}
