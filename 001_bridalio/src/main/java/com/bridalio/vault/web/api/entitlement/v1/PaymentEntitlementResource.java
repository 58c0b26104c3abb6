/*
 * Describes a payment entitlement in the API response: the PAYMENT type, the customer's balances,
 * debt and next recharge fire time, and the target type. Every value is copied once from the
 * CustomerInfo in the constructor, so later reads return those values even if the source object
 * changes.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.api.CustomerInfo;
import com.bridalio.vault.entitlement.EntitlementTargetType;
import com.bridalio.vault.entitlement.EntitlementType;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class PaymentEntitlementResource extends EntitlementResource {

    /**
     * Filled from CustomerInfo.getAvailableBalance, yet exposed under the name availableAmount
     * through its getter.
     */
    private BigDecimal availableAmount;
    private BigDecimal personalBalance;
    private BigDecimal minimumBalance;
    private BigDecimal virtualBalance;
    private BigDecimal debt;
    private EntitlementTargetType targetType;
    private DateTime nextRechargeFireTime;


    /**
     * customerInfo must not be null, since each field is read from it; targetType is stored
     * exactly as given.
     */
    public PaymentEntitlementResource(CustomerInfo customerInfo, EntitlementTargetType targetType){
        super(EntitlementType.PAYMENT);
        this.availableAmount = customerInfo.getAvailableBalance();
        this.personalBalance = customerInfo.getPersonalBalance();
        this.minimumBalance = customerInfo.getMinimumBalance();
        this.virtualBalance = customerInfo.getVirtualBalance();
        this.debt = customerInfo.getDebt();
        this.nextRechargeFireTime = customerInfo.getNextRechargeFireTime();
        this.targetType = targetType;
    }


    public BigDecimal getAvailableAmount() {
        return availableAmount;
    }

    public BigDecimal getPersonalBalance() {
        return personalBalance;
    }

    public BigDecimal getMinimumBalance() {
        return minimumBalance;
    }

    public BigDecimal getVirtualBalance() {
        return virtualBalance;
    }

    public BigDecimal getDebt() {
        return debt;
    }

    public EntitlementTargetType getTargetType() {
        return targetType;
    }

    public DateTime getNextRechargeFireTime() {
        return nextRechargeFireTime;
    }
}
