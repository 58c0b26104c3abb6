/*
 * Placeholders for a single-transaction notification template, covering amounts, currency,
 * description, merchant and customer. Unlike TransactionHistoryVariable these names carry no
 * prefix, so getVariableName returns the constant name as is, for example amount.
 */
package com.bridalio.vault.util.notification;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

public enum TransactionVariable implements TemplateVariable {
  amount(L10n.messageId("transaction amount")),
  currency(L10n.messageId("transaction currency")),
  description(L10n.messageId("transaction description")),
  merchantName(L10n.messageId("merchant name")),
  personalAmount(L10n.messageId("transaction amount (personal)")),
  virtualAmount(L10n.messageId("transaction amount (virtual)")),
  customerUsername(L10n.messageId("customer username"));

  private String messageId;

  TransactionVariable(String messageId) {
    this.messageId = messageId;
  }

  @Override
  public String getVariableName() {
    return name();
  }

  @Override
  public String getMessageId() {
    return messageId;
  }
}
