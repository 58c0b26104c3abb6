/*
 * Names the placeholders a balance notification template can hold. Each constant's variable name
 * is its own enum name, and its message id comes from L10n.messageId applied to a short
 * description.
 */
package com.bridalio.vault.util.notification;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

public enum BalanceStatusVariable implements TemplateVariable {
  balance(L10n.messageId("current balance")),
  currency(L10n.messageId("balance currency")),
  customerUsername(L10n.messageId("customer username")),
  accountName(L10n.messageId("account name"));

  private String messageId;

  BalanceStatusVariable(String messageId) {
    this.messageId = messageId;
  }

  @Override
  public String getVariableName() {
    return this.name();
  }

  @Override
  public String getMessageId() {
    return messageId;
  }
}
