/*
 * Wraps a Customer for views and for suggestion lookups. The id is exposed as a String, and
 * enabled means the state is exactly ENABLED. Equality and hash code use the customer id.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;

public class CustomerModel implements SuggestionModel {

    private Customer delegate;

    public CustomerModel(Customer customer) {
        delegate = customer;
    }

    public String getGuid() {
        return delegate.getGuid();
    }

    public String getName() {
        return delegate.getName();
    }

    public String getLookupKey() {
        return delegate.getLookupKey();
    }

    @Override
    public String getId() {
        // String.valueOf turns the Long id into text; a null id becomes "null".
        return String.valueOf(delegate.getId());
    }

    public CustomerState getState() {
        return delegate.getState();
    }

    public boolean isEnabled() {
        return delegate.getState() == CustomerState.ENABLED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerModel that = (CustomerModel) o;

        // A null delegate equals only another null delegate; otherwise the customer ids are
        // compared.
        if (delegate != null ? (that.delegate == null || !delegate.getId().equals(that.delegate.getId())) :
                that.delegate != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.getId().hashCode() : 0;
    }

}
