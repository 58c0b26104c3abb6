/*
 * Persisted cash desk audit record, under the INITIAL_MONEY_BOX_DEPOSIT discriminator, of the
 * starting amount placed in a cash desk's money box. The factory records the cash desk, an
 * administrator external ID, the caller's date and the amount; no customer or money account event
 * type is involved.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("INITIAL_MONEY_BOX_DEPOSIT")
public class InitialMoneyBoxDepositEvent extends CashDeskEvent {

    @Column(name = "AMOUNT")
    private BigDecimal amount;

    @Column(name = "ADMINISTRATOR_EXTERNAL_ID")
    private String administratorExternalId;

    public static InitialMoneyBoxDepositEvent of(CashDesk cashDesk,
                                                 String administratorExternalId, DateTime date,
                                                 BigDecimal amount) {
        InitialMoneyBoxDepositEvent event = new InitialMoneyBoxDepositEvent();
        event.setCashDesk(cashDesk);
        event.setAdministratorExternalId(administratorExternalId);
        event.setDate(date);
        event.setAmount(amount);
        return event;
    }

    /**
     * Overrides CashDeskEvent's amount accessor with this event's own AMOUNT column.
     */
    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getAdministratorExternalId() {
        return administratorExternalId;
    }

    public void setAdministratorExternalId(String administratorExternalId) {
        this.administratorExternalId = administratorExternalId;
    }
}
