/*
 * Holds a flattened, non-persistent view of one customer money account event; with no JPA
 * annotations, instances are plain data carriers filled through setters. Besides the movement
 * itself (type, balance change, VAT and the resulting personal and virtual balances), it carries
 * display names of related parties such as the cash desk, merchant and payment gateway, so events
 * can be listed without loading those entities. Every field starts null and nothing here checks or
 * derives values, so callers must set whatever the consumer reads.
 */
package com.bridalio.vault.domain.audit;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class PartialCustomerMoneyAccountEvent {

    private Long id;
    private CustomerMoneyAccountEventType type;
    /**
     * Nothing here enforces a sign for this value or checks it against the final balances below.
     */
    private BigDecimal balanceChange;
    private BigDecimal vat;
    /**
     * Resulting balances, split the same way as the final personal and virtual balances stored on
     * TransactionRefundEvent.
     */
    private BigDecimal finalPersonalBalance;
    private BigDecimal finalVirtualBalance;
    private DateTime date;
    private String transactionId;
    /**
     * A second transaction id linked to this one; it is only carried here and is never compared
     * with transactionId.
     */
    private String connectedTransactionId;
    private String description;
    private String cashDeskName;
    private String merchantName;
    private String customerLookupKey;
    private String spmName;
    private String voucherCode;
    private String paymentGatewayName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public CustomerMoneyAccountEventType getType() {
        return type;
    }

    public void setType(CustomerMoneyAccountEventType type) {
        this.type = type;
    }

    public BigDecimal getBalanceChange() {
        return balanceChange;
    }

    public void setBalanceChange(BigDecimal balanceChange) {
        this.balanceChange = balanceChange;
    }

    public BigDecimal getVat() {
        return vat;
    }

    public void setVat(BigDecimal vat) {
        this.vat = vat;
    }

    public BigDecimal getFinalPersonalBalance() {
        return finalPersonalBalance;
    }

    public void setFinalPersonalBalance(BigDecimal finalPersonalBalance) {
        this.finalPersonalBalance = finalPersonalBalance;
    }

    public BigDecimal getFinalVirtualBalance() {
        return finalVirtualBalance;
    }

    public void setFinalVirtualBalance(BigDecimal finalVirtualBalance) {
        this.finalVirtualBalance = finalVirtualBalance;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCashDeskName() {
        return cashDeskName;
    }

    public void setCashDeskName(String cashDeskName) {
        this.cashDeskName = cashDeskName;
    }

    public String getSpmName() {
        return spmName;
    }

    public void setSpmName(String spmName) {
        this.spmName = spmName;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }

    public void setPaymentGatewayName(String paymentGatewayName) {
        this.paymentGatewayName = paymentGatewayName;
    }

    /**
     * A free-form key rather than an entity reference; nothing here resolves it to a customer.
     */
    public String getCustomerLookupKey() {
        return customerLookupKey;
    }

    public void setCustomerLookupKey(String customerLookupKey) {
        this.customerLookupKey = customerLookupKey;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Has no field of its own and returns the description, so setDescription also changes what
     * this getter reports.
     */
    public String getRechargeName() {
        return description;
    }

    public String getConnectedTransactionId() {
        return connectedTransactionId;
    }

    public void setConnectedTransactionId(String connectedTransactionId) {
        this.connectedTransactionId = connectedTransactionId;
    }
}
