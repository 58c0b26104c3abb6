/*
 * Lists the placeholders a refund template may use, each with a label. Beyond those it shares with
 * deposits, it adds claim and reason.
 */
package com.bridalio.vault.util.template.variables;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

public enum RefundVariable implements TemplateVariable {
    receiptId(L10n.messageId("receipt ID")),
    cashDesk(L10n.messageId("cash desk name")),
    customerName(L10n.messageId("customer name")),
    claim(L10n.messageId("refund description")),
    reason(L10n.messageId("reason for refund")),
    amount(L10n.messageId("refund amount")),
    date(L10n.messageId("refund date")),
    operatorName(L10n.messageId("operator name"));

    private String messageId;

    RefundVariable(String messageId) {
        this.messageId = messageId;
    }

    /**
     * The key equals the constant name, e.g. claim, so renaming a constant changes what templates
     * must write.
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
