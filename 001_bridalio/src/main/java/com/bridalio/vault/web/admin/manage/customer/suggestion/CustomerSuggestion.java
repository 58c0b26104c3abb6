/*
 * Adapts a filtered customer result to the shared suggestion type, turning each matching customer
 * into a CustomerSuggestionModel.
 */
package com.bridalio.vault.web.admin.manage.customer.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.vault.domain.Customer;

public class CustomerSuggestion extends Suggestion<Customer, CustomerSuggestionModel> {

	public CustomerSuggestion(FilterResult<Customer> delegate) {
		super(delegate);
	}

	/**
	 * The base class calls this hook for each customer in the filter result to build that
	 * customer's entry.
	 */
	@Override
	protected CustomerSuggestionModel getModel(Customer input) {
		return new CustomerSuggestionModel(input);
	}

}
