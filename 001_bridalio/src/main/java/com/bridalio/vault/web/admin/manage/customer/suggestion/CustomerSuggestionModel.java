/*
 * Suggestion entry for one customer that exposes its id as text, a display label and its lookup
 * key, all read from the wrapped customer.
 */
package com.bridalio.vault.web.admin.manage.customer.suggestion;

import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.vault.domain.Customer;

public class CustomerSuggestionModel implements SuggestionModel {

	private Customer delegate;

	public CustomerSuggestionModel(Customer delegate) {
		this.delegate = delegate;
	}

	public String getId() {
		return delegate.getId().toString();
	}

	/**
	 * The label joins the name and lookup key so that customers with the same name can be told
	 * apart; for example, name "Main Store" with key "MS01" gives "Main Store (MS01)".
	 */
	public String getName() {
		return String.format("%s (%s)", delegate.getName(), delegate.getLookupKey());
	}

	public String getLookupKey() {
		return delegate.getLookupKey();
	}
}
