/*
 * Turns a filtered entitlement result into suggestions by wrapping each entitlement in an
 * EntitlementSuggestionModel.
 */
package com.bridalio.vault.web.admin.manage.entitlement.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.vault.entitlement.Entitlement;

/**
 * Suggestion for entitlements.
 */
public class EntitlementSuggestion extends Suggestion<Entitlement, EntitlementSuggestionModel> {

	public EntitlementSuggestion(final FilterResult<Entitlement> delegate) {
		super(delegate);
	}

	/**
	 * Called by the Suggestion base class for each entitlement in the delegate result.
	 */
	@Override
	protected EntitlementSuggestionModel getModel(final Entitlement input) {
		return new EntitlementSuggestionModel(input);
	}
}
