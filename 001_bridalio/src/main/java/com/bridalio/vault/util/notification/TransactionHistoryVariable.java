/*
 * Defines placeholders for a transaction history template. Balance totals and currency sit at top
 * level, and per-transaction fields carry a transaction_ prefix. getVariableName turns underscores
 * into dots, and two static helpers split the constants into a per-transaction group and a summary
 * group.
 */
package com.bridalio.vault.util.notification;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

public enum TransactionHistoryVariable implements TemplateVariable {
  initialBalance(L10n.messageId("initial balance")),
  finalBalance(L10n.messageId("final balance")),
  transactions(L10n.messageId("list of all transactions")),
  transaction_date(L10n.messageId("transaction date")),
  transaction_customerUsername(L10n.messageId("customer username")),
  transaction_merchantName(L10n.messageId("merchant name")),
  transaction_description(L10n.messageId("transaction description")),
  transaction_amount(L10n.messageId("transaction amount")),
  transaction_personalAmount(L10n.messageId("transaction amount (personal)")),
  transaction_virtualAmount(L10n.messageId("transaction amount (virtual)")),
  increasesAmount(L10n.messageId("balance increasing sum of transactions")),
  decreasesAmount(L10n.messageId("balance decreasing sum of transactions")),
  currency(L10n.messageId("transaction currency"));

  private String messageId;

  TransactionHistoryVariable(String messageId) {
    this.messageId = messageId;
  }

  @Override
  public String getVariableName() {
    // For example, transaction_date becomes "transaction.date", while finalBalance stays
    // unchanged.
    return this.name().replaceAll("_", ".");
  }

  /**
   * Returns a fresh array on each call, so a caller may change it freely. The transactions
   * constant is in neither this array nor nonTransactionVariables.
   */
  public static TransactionHistoryVariable[] transactionVariables() {
    return new TransactionHistoryVariable[]{transaction_date, transaction_customerUsername, transaction_description, transaction_amount, transaction_personalAmount, transaction_virtualAmount, transaction_merchantName};
  }

  public static TransactionHistoryVariable[] nonTransactionVariables() {
    return new TransactionHistoryVariable[]{finalBalance, initialBalance, increasesAmount, decreasesAmount, currency};
  }

  @Override
  public String getMessageId() {
    return messageId;
  }
}
