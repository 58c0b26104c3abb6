/*
 * Lists the placeholders a withdrawal template may use, each with a label. It adds rounding and
 * actualWithdrawnAmount to the shared ones.
 */
package com.bridalio.vault.util.template.variables;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

public enum WithdrawalVariable implements TemplateVariable {
    receiptId(L10n.messageId("receipt ID")),
    cashDesk(L10n.messageId("cash desk name")),
    customerName(L10n.messageId("customer name")),
    amount(L10n.messageId("withdrawn amount")),
    rounding(L10n.messageId("amount rounded")),
    actualWithdrawnAmount(L10n.messageId("amount returned to customer")),
    date(L10n.messageId("withdrawal date")),
    operatorName(L10n.messageId("operator name"));

    private String messageId;

    WithdrawalVariable(String messageId) {
        this.messageId = messageId;
    }

    /**
     * The key is the constant name spelled exactly, e.g. actualWithdrawnAmount, so renaming a
     * constant breaks templates that use the old key.
     */
    @Override
    public String getVariableName() {
        return name();
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
