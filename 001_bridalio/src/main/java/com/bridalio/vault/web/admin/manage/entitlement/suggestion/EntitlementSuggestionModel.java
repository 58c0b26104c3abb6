/*
 * Exposes an entitlement as a suggestion entry, using its GUID as the id and its summary as the
 * name.
 */
package com.bridalio.vault.web.admin.manage.entitlement.suggestion;

import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.vault.entitlement.Entitlement;

public class EntitlementSuggestionModel implements SuggestionModel {

	private Entitlement delegate;

	public EntitlementSuggestionModel(Entitlement delegate) {
		this.delegate = delegate;
	}

	@Override
	public String getId() {
		return delegate.getGuid();
	}

	@Override
	public String getName() {
		return delegate.getSummary();
	}
}
