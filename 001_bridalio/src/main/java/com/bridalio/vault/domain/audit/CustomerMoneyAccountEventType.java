/*
 * Lists every kind of customer money account event, each pairing a message key for its display
 * name with a default description pattern whose numbered placeholders {0}, {1} and {2} take the
 * event's values in the order the text shows. Three static methods return fixed groupings of these
 * constants; a constant can belong to more than one group, and CASH_DESK_WITHDRAWAL belongs to
 * none. The audit entities store a constant's name as a string in their DISCRIMINATOR column, so
 * renaming a constant that an entity uses changes how stored rows map back.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum CustomerMoneyAccountEventType implements LocalizedResource {
	
    /**
     * The first argument is the display name key, the second the default description pattern with
     * positional placeholders.
     */
    MONEY_TRANSFER(
        L10n.messageId("Money transfer"),
        L10n.messageId("The virtual account balance decreased by {0}.")
    ),
    TRANSACTION_SETTLEMENT(
        L10n.messageId("Transaction settlement"),
        L10n.messageId("{0} (VAT: {1}, transaction ID: '{2}').")
    ),
    TRANSACTION_REFUND(
        L10n.messageId("Transaction refund"),
        L10n.messageId("{0} (transaction ID: '{1}', refunded amount: {2}).")
    ),
    DEBT_REGISTRATION(
        L10n.messageId("Debt registration"),
        L10n.messageId("The system found a debt of {0}. The debt has been registered (transaction ID: '{1}').")
    ),
    DEBT_WRITE_OFF(
        L10n.messageId("Debt write off"),
        L10n.messageId("The system automatically withdrew {0} based on the existing debt (transaction ID: '{1}').")
    ),
    RECHARGE_EVENT(
        L10n.messageId("Recharge event"),
        L10n.messageId("The system automatically added '{0}' to the virtual account based on the following periodic recharge '{1}'.")
    ),
    SPM_DEPOSIT_EVENT(
        L10n.messageId("BridaLio Payment Machine deposit event"),
        L10n.messageId("The amount of {0} was deposited to the account at BridaLio Payment Machine '{1}'.")
    ),
    CASH_DESK_DEPOSIT(
        L10n.messageId("Cash desk deposit"),
        L10n.messageId("The amount of {0} was deposited to the account at cash desk '{1}'.")
    ),
    CASH_DESK_WITHDRAWAL(
        L10n.messageId("Cash desk withdrawal"),
        L10n.messageId("The amount of {0} was withdrawn from the account at cash desk '{1}'.")
    ),
    PAYMENT_GATEWAY_DEPOSIT(
        L10n.messageId("Deposit via payment gateway"),
        L10n.messageId("The amount of {0} was deposited through the payment gateway '{1}' (description: {2}).")
    ),
	BALANCE_INCREASE(
		L10n.messageId("Balance increase"),
		L10n.messageId("The virtual account balance increased by {0}.")
	),
	BALANCE_DECREASE(
			L10n.messageId("Balance decrease"),
			L10n.messageId("The virtual account balance decreased by {0}.")
	),
	/**
	 * Shares its description text with BALANCE_INCREASE, as MONEY_TRANSFER shares
	 * BALANCE_DECREASE's and the two INITIAL_IMPORT constants share theirs, so only the constant
	 * or its message key tells these apart.
	 */
	BALANCE_RESET(
			L10n.messageId("Balance reset"),
			L10n.messageId("The virtual account balance increased by {0}.")
	),
    VOUCHER_REDEMPTION(
        L10n.messageId("Voucher redemption"),
        L10n.messageId("A voucher with code '{0}' was redeemed for {1}.")
    ),
	INITIAL_IMPORT_DEPOSIT(
			L10n.messageId("Initial imported deposit"),
			L10n.messageId("Initial balance set to {0}.")
	),
	INITIAL_IMPORT_DEBT(
			L10n.messageId("Initial imported debt"),
			L10n.messageId("Initial balance set to {0}.")
	);

    /**
     * Supported by default for api users.
     */
    public static CustomerMoneyAccountEventType[] apiUserValues() {
        // Builds a new array on every call, so a caller may reorder or overwrite it without
        // affecting other callers; PAYMENT_GATEWAY_DEPOSIT and the three BALANCE_ constants also
        // appear in the other groups.
        return new CustomerMoneyAccountEventType[] {
            MONEY_TRANSFER,
            TRANSACTION_SETTLEMENT,
            TRANSACTION_REFUND,
            DEBT_REGISTRATION,
            DEBT_WRITE_OFF,
            PAYMENT_GATEWAY_DEPOSIT,
			BALANCE_INCREASE,
			BALANCE_DECREASE,
			BALANCE_RESET
        };
    }

    /**
     * RECHARGE_EVENT plus the three BALANCE_ constants, which apiUserValues also returns; a fresh
     * array on each call.
     */
    public static CustomerMoneyAccountEventType[] freeMoney() {
        return new CustomerMoneyAccountEventType[]{
                RECHARGE_EVENT,
				BALANCE_INCREASE,
				BALANCE_DECREASE,
				BALANCE_RESET
        };
    }

    /**
     * Cash desk, payment machine, gateway and voucher deposits plus both initial import constants,
     * the debt one included; a fresh array on each call.
     */
    public static CustomerMoneyAccountEventType[] realMoney() {
        return new CustomerMoneyAccountEventType[]{
                CASH_DESK_DEPOSIT,
                SPM_DEPOSIT_EVENT,
                PAYMENT_GATEWAY_DEPOSIT,
                VOUCHER_REDEMPTION,
				INITIAL_IMPORT_DEPOSIT,
				INITIAL_IMPORT_DEBT
        };
    }

    /**
     * messageId names the event kind; defaultDescription is the pattern that
     * CustomerMoneyAccountEvent implementations return from getDefaultDescription through their
     * type.
     */
    private final String messageId;
    private final String defaultDescription;
    private CustomerMoneyAccountEventType(String messageId,String defaultDescription){
        this.messageId=messageId;
        this.defaultDescription = defaultDescription;
    }
    @Override
    public String getMessageId() {
        return messageId;
    }
    public String getDefaultDescription() {
        return defaultDescription;
    }
}
