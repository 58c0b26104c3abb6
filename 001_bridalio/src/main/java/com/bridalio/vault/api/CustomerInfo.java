/*
 * Serializable snapshot of a customer's state, balances and next recharge time, as returned by
 * CustomerInfoService. The constructor does not keep the debts list it receives. It stores only
 * the summed amount in debt, so callers get the total but never the individual entries.
 */
package com.bridalio.vault.api;

import com.bridalio.vault.domain.Debt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;

public class CustomerInfo implements Serializable {

    public enum CustomerState {
        ENABLED, DISABLED, REMOVED;
    }

    private String guid;
    private CustomerState state;
    private BigDecimal availableBalance;
    private BigDecimal personalBalance;
    private BigDecimal minimumBalance;
    private BigDecimal virtualBalance;
    private BigDecimal debt;
    private DateTime nextRechargeFireTime;

    public CustomerInfo(String guid, CustomerState state, BigDecimal availableBalance, BigDecimal personalBalance,
            BigDecimal minimumBalance, BigDecimal virtualBalance, List<Debt> debts, DateTime nextRechargeFireTime) {
        this.guid = guid;
        this.state = state;
        this.availableBalance = availableBalance;
        this.personalBalance = personalBalance;
        this.minimumBalance = minimumBalance;
        this.virtualBalance = virtualBalance;
        this.nextRechargeFireTime = nextRechargeFireTime;
        // Sums every Debt amount. The list must not be null, and an empty list yields
        // BigDecimal.ZERO.
        this.debt = calculateTotalDebt(debts);
    }

    public String getGuid() {
        return this.guid;
    }

    public CustomerState getState() {
        return state;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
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
        return this.debt;
    }

    public DateTime getNextRechargeFireTime() {
        return nextRechargeFireTime;
    }

    private BigDecimal calculateTotalDebt(List<Debt> debts) {
        // The reduction starts from ZERO and uses BigDecimal.add, so the result takes the largest
        // input scale: amounts 10.50 and 2.5 give 0 + 10.50 = 10.50, then 10.50 + 2.5 = 13.00.
        return debts.stream().map((debt) -> debt.getAmount()).reduce(BigDecimal.ZERO, (x, y) -> x.add(y));
    }
}
