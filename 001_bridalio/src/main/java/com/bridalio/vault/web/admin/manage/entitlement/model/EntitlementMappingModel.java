/*
 * Wraps one entitlement mapping for display, reading id, type and value from the mapping. For user
 * mappings it turns the stored value into a readable name through UserManagement.
 */
package com.bridalio.vault.web.admin.manage.entitlement.model;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.entitlement.EntitlementMapping;
import com.bridalio.vault.entitlement.EntitlementMappingType;
import com.bridalio.vault.service.usermanagement.UserManagement;

/**
 * Model class for <code>EntitlementMapping</code>.
 */
public class EntitlementMappingModel {

	private EntitlementMapping entitlementMapping;
	private UserManagement userManagement;

	public EntitlementMappingModel(final EntitlementMapping entitlementMapping,
								   final UserManagement userManagement) {
		this.entitlementMapping = entitlementMapping;
		this.userManagement = userManagement;
	}

	public Long getId() {
		return this.entitlementMapping.getId();
	}

	public EntitlementMappingType getType() {
		return this.entitlementMapping.getType();
	}

	public String getMappingValue() {
		return this.entitlementMapping.getValue();
	}

	/**
	 * For a USER mapping the value is treated as a user id and looked up on every call, giving
	 * "display name (lookup key)". Other types return the raw value.
	 */
	public String getMappingValueName() {
		if (getType() == EntitlementMappingType.USER) {
			final User user = userManagement.getUserById(entitlementMapping.getValue());
			if (user == null) {
				// An unknown user still gives text: the localized message with the stored value
				// put in place of {0}.
				return L10n.tr(L10n.messageId("User with GUID {0} not found."), entitlementMapping.getValue());
			} else {
				return String.format("%s (%s)", user.getDisplayName(), user.getLookupKey());
			}
		} else {
			return this.entitlementMapping.getValue();
		}
	}
}
