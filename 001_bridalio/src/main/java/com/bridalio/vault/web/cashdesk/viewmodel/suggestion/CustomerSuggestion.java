/*
 * Wraps a filtered customer result as a Suggestion, with getModel converting each Customer into a
 * CustomerModel view; no filtering or ordering is added here.
 */
package com.bridalio.vault.web.cashdesk.viewmodel.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.web.cashdesk.viewmodel.CustomerModel;

public class CustomerSuggestion extends Suggestion<Customer, CustomerModel> {

    public CustomerSuggestion(FilterResult<Customer> delegate) {
        super(delegate);
    }

    @Override
    protected CustomerModel getModel(Customer input) {
        return new CustomerModel(input);
    }
}
