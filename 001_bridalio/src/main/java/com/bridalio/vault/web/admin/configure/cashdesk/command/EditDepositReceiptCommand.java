/*
 * Receipt edit command for deposits, supplying the deposit variable set that receipt template
 * validation receives.
 */
package com.bridalio.vault.web.admin.configure.cashdesk.command;

import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.util.template.variables.DepositVariable;

public class EditDepositReceiptCommand extends EditReceiptCommand {

	@Override
	public TemplateVariable[] getVariables() {
		return DepositVariable.values();
	}
}
