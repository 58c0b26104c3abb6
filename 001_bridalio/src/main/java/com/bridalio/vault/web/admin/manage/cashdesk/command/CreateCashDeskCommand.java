/*
 * Cash desk creation form: the edit fields plus an initial balance. The balance has no constraint
 * and may be null.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.command;

import java.math.BigDecimal;

public class CreateCashDeskCommand extends EditCashDeskCommand {

    private BigDecimal initialBalance;

    public BigDecimal getInitialBalance() {
        return initialBalance;
    }

    public void setInitialBalance(BigDecimal initialBalance) {
        this.initialBalance = initialBalance;
    }
}
