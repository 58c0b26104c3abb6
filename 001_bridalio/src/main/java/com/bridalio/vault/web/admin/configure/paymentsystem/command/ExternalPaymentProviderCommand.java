/*
 * Form-bound holder of the provider's display name, which @NotBlank makes required, and an
 * optional icon URL; both have plain getters and setters.
 */
package com.bridalio.vault.web.admin.configure.paymentsystem.command;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Command for the external payment provider configuration.
 */
public class ExternalPaymentProviderCommand {

	@NotBlank
	private String name;

	private String iconUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
