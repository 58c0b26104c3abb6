package com.bridalio.vault.web.admin.configure.cashdesk.command;

import com.bridalio.vault.util.template.TemplateVariable;

/**
 * A cash desk receipt template and the variables it may use.
 */
public abstract class EditReceiptCommand {

	private String template;

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public abstract TemplateVariable[] getVariables();
}
