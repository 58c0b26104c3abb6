/*
 * Receipt edit command for refunds, supplying the refund variable set that receipt template
 * validation receives.
 */
package com.bridalio.vault.web.admin.configure.cashdesk.command;

import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.util.template.variables.RefundVariable;

public class EditRefundReceiptCommand extends EditReceiptCommand {

	@Override
	public TemplateVariable[] getVariables() {
		return RefundVariable.values();
	}
}
