/*
 * Lists the placeholders a deposit template may use, each paired with a label passed through
 * L10n.messageId.
 */
package com.bridalio.vault.util.template.variables;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

public enum DepositVariable implements TemplateVariable {
    receiptId(L10n.messageId("receipt ID")),
    cashDesk(L10n.messageId("cash desk name")),
    customerName(L10n.messageId("customer name")),
    amount(L10n.messageId("deposit amount")),
    date(L10n.messageId("deposit date")),
    operatorName(L10n.messageId("operator name"));

    private String messageId;

    DepositVariable(String messageId) {
        this.messageId = messageId;
    }

    /**
     * The key is the constant's own name, e.g. receiptId, so renaming a constant changes the key
     * that templates must use.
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
