/*
 * JPA entity for a payment gateway row: its display data, terms and conditions, minimum deposit
 * amount, and a lifecycle state. The package-private enable, disable and remove methods are the
 * guarded state changes, and remove also does the soft delete. The setters are package-private
 * too, except the minimum deposit amount, so most changes have to come from code in this package.
 */
package com.bridalio.vault.paymentgateway;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang3.Validate;

@Entity
@Table(name = "PAYMENT_GATEWAY")
public class PaymentGateway {

  /**
   * The key comes from the database sequence named in the generator, so it stays null until
   * Hibernate persists the entity.
   */
  @Id
  @GeneratedValue(generator = "PAYMENT_GATEWAY_SEQUENCE")
  @SequenceGenerator(name = "PAYMENT_GATEWAY_SEQUENCE", sequenceName = "PAYMENT_GATEWAY_SEQUENCE")
  private Long id;

  @Column(name = "NAME")
  private String name;

  @Column(name = "URL")
  private String url;

  @Column(name = "ICON_URL")
  private String iconUrl;

  /**
   * Stored as the enum constant's name, so renaming a PaymentGatewayState constant breaks rows
   * already stored.
   */
  @Enumerated(EnumType.STRING)
  private PaymentGatewayState state;

  /**
   * -1 marks a live row; remove() replaces it with the row's own id, so each removed row holds a
   * different value.
   */
  @Column(name = "DELETED")
  private Long deleted = -1L;

  @Column(name = "TERMS_AND_CONDITIONS")
  private String termsAndConditions;

  @Column(name = "SHOW_TERMS_CONDITIONS")
  private boolean showTermsAndConditions;

  @Column(name = "MINIMUM_DEPOSIT_AMOUNT")
  private BigDecimal minimumDepositAmount;

  /**
   * Like disable() and remove(), this throws IllegalStateException from Validate.validState when
   * the gateway is already REMOVED, so REMOVED cannot be left through these methods.
   */
  void enable() {
    Validate.validState(state != PaymentGatewayState.REMOVED, "payment gateway cannot be in removed state");
    this.state = PaymentGatewayState.ENABLED;
  }

  void disable() {
    Validate.validState(state != PaymentGatewayState.REMOVED, "payment gateway cannot be in removed state");
    this.state = PaymentGatewayState.DISABLED;
  }

  /**
   * Sets deleted to the current id. On an entity that has not been persisted, id is null and
   * deleted becomes null as well.
   */
  void remove() {
    Validate.validState(state != PaymentGatewayState.REMOVED, "payment gateway cannot be in removed state");
    this.state = PaymentGatewayState.REMOVED;
    this.deleted = id;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  void setName(String name) {
    this.name = name;
  }

  public String getUrl() {
    return url;
  }

  void setUrl(String url) {
    this.url = url;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public PaymentGatewayState getState() {
    return state;
  }

  /**
   * Writes the state with none of the REMOVED check that enable(), disable() and remove() apply.
   */
  void setState(PaymentGatewayState state) {
    this.state = state;
  }

  public String getTermsAndConditions() {
    return termsAndConditions;
  }

  void setTermsAndConditions(String termsAndConditions) {
    this.termsAndConditions = termsAndConditions;
  }

  public boolean getShowTermsAndConditions() {
    return showTermsAndConditions;
  }

  void setShowTermsAndConditions(boolean showTermsAndConditions) {
    this.showTermsAndConditions = showTermsAndConditions;
  }

  public BigDecimal getMinimumDepositAmount() {
    return minimumDepositAmount;
  }

  public void setMinimumDepositAmount(BigDecimal minimumDepositAmount) {
    this.minimumDepositAmount = minimumDepositAmount;
  }

  /**
   * Shows only id and name.
   */
  @Override
  public String toString() {
    return "PaymentGateway{" +
        "id=" + id +
        ", name='" + name + '\'' +
        '}';
  }
}
