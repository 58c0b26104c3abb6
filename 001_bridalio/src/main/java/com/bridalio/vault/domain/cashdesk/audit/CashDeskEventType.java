/*
 * Lists the kinds of cash desk events, and each constant carries a localizable label. The
 * constructor stores the string returned by L10n.messageId for that label, and getMessageId
 * exposes it to callers through the LocalizedResource contract.
 */
package com.bridalio.vault.domain.cashdesk.audit;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum CashDeskEventType implements LocalizedResource {
	INITIAL_MONEY_BOX_DEPOSIT(L10n.messageId("Initial cash desk deposit")),
	MONEY_BOX_DEPOSIT(L10n.messageId("Cash desk deposit")),
	MONEY_BOX_WITHDRAWAL(L10n.messageId("Cash desk withdrawal")),
	CASH_DESK_REFUND(L10n.messageId("Refund to customer account")),
	CASH_DESK_DEPOSIT(L10n.messageId("Deposit to customer account")),
	CASH_DESK_WITHDRAWAL(L10n.messageId("Customer account withdrawal"));

	/**
	 * Set once for each constant by the private constructor and never reassigned afterwards.
	 */
	private String messageId;

	private CashDeskEventType(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

}
