/*
 * Lists the placeholders for a quota-threshold notification template. A placeholder's variable
 * name is exactly its constant name, and getMessageId returns the id that L10n.messageId built
 * from its description.
 */
package com.bridalio.vault.util.notification;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

public enum QuotaThresholdVariable implements TemplateVariable {
  quotaName(L10n.messageId("quota name")),
  quotaThreshold(L10n.messageId("quota threshold")),
  quotaRemaining(L10n.messageId("quota remaining")),
  username(L10n.messageId("username"));

  private String messageId;

  QuotaThresholdVariable(String messageId) {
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
