/*
 * Filter and sort state for the customer list. It holds an optional name, state, balance and
 * operator, and each of these is null until it is bound. The sort column is one of the
 * CustomerColumn constants and defaults to NAME.
 */
package com.bridalio.vault.web.admin.manage.customer.model;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.Operator;

import java.math.BigDecimal;

public class CustomerFilterModel extends BaseFilter<CustomerFilterModel.CustomerColumn> {

    private String name;
    private CustomerState state;
    private BigDecimal balance;
    /**
     * Holds a whole Operator object rather than an id, so binding it from a request needs a
     * conversion for that type.
     */
    private Operator operator;

    public CustomerFilterModel() {
        // Only the sort column is passed here, so the sort order is whatever BaseFilter uses when
        // none is given.
        super(CustomerColumn.NAME);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomerState getState() {
        return state;
    }

    public void setState(CustomerState state) {
        this.state = state;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * NAME sorts on name alone. Every other constant puts name after its own column, so rows that
     * tie on that column are listed by name.
     */
    enum CustomerColumn implements SortColumn {
        NAME("name"),
        LOOKUP_KEY("lookupKey", "name"),
        STATE("state", "name"),
        /**
         * Uses the dotted path personalAccount.balance, so it reaches the balance through the
         * customer's personal account.
         */
        BALANCE("personalAccount.balance", "name");

        private String[] columnNames;

        CustomerColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }
}
