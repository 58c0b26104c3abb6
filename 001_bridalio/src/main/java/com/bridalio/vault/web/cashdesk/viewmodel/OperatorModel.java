/*
 * Wraps a cash desk operator for display, exposing its id, external id and name, plus a Guava
 * Function for converting collections of operators. Equality and hashing follow the operator id,
 * while the natural order sorts by name ignoring case.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.base.Function;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;

public class OperatorModel implements Comparable<OperatorModel> {

    public static final Function<CashDeskOperator, OperatorModel> TO_OPERATOR_MODEL = new Function<CashDeskOperator, OperatorModel>() {
        @Override
        public OperatorModel apply(CashDeskOperator input) {
            return new OperatorModel(input);
        }
    };

    private CashDeskOperator delegate;


    public OperatorModel(CashDeskOperator delegate) {
        this.delegate = delegate;
    }

    public Long getId(){
        return delegate.getId();
    }

    public String getExternalId(){
        return delegate.getExternalId();
    }

    public String getName(){
        return delegate.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperatorModel that = (OperatorModel) o;

        if (delegate != null ? !delegate.getId().equals(that.delegate.getId()) : that.delegate.getId() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.getId().hashCode() : 0;
    }

    @Override
    public int compareTo(OperatorModel that) {
        // Both names are lower-cased first, so 'alice' sorts before 'Bob' although 'B' precedes
        // 'a' in plain string order; names must be non-null.
        return getName().toLowerCase().compareTo(that.getName().toLowerCase());
    }
}
