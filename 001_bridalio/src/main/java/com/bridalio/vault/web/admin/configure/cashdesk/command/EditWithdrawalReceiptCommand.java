/*
 * Receipt edit command for withdrawals, supplying the withdrawal variable set that receipt
 * template validation receives.
 */
package com.bridalio.vault.web.admin.configure.cashdesk.command;

import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.util.template.variables.WithdrawalVariable;

public class EditWithdrawalReceiptCommand extends EditReceiptCommand {

	@Override
	public TemplateVariable[] getVariables() {
		return WithdrawalVariable.values();
	}
}
