/*
 * Wraps a CashDesk for display and also serves as a filter that sorts by name by default.
 * TO_CASH_DESK_MODEL converts domain desks in collection transforms. mannedBy builds a predicate
 * over isMannedBy, which finds the desk an operator currently holds open. All getters delegate to
 * the wrapped desk. Only the no-argument constructor leaves the desk unset, so the getters are
 * meant for instances built from a desk.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskState;

import java.math.BigDecimal;

import org.apache.commons.lang3.Validate;

public class CashDeskModel extends BaseFilter<CashDeskModel.CashDeskColumn> {

    /**
     * Stateless, so a single shared instance can be used for any number of transforms.
     */
    public static final Function<CashDesk, CashDeskModel> TO_CASH_DESK_MODEL = new Function<CashDesk, CashDeskModel>() {
        @Override
        public CashDeskModel apply(CashDesk cashDesk) {
            return new CashDeskModel(cashDesk);
        }
    };

    private CashDesk cashDesk;

    public CashDeskModel() {
        super(CashDeskColumn.NAME);
    }

    public CashDeskModel(CashDesk cashDesk) {
        // Runs the base filter setup with NAME as the default sort before checking and storing the
        // desk.
        this();
        Validate.notNull(cashDesk, "'cashDesk' cannot be null");
        this.cashDesk = cashDesk;
    }

    /**
     * The operator id is captured, so the returned predicate selects only the open desks held by
     * that operator.
     */
    public static Predicate<CashDeskModel> mannedBy(final String operatorExternalId) {
        return new Predicate<CashDeskModel>() {
            @Override
            public boolean apply(CashDeskModel cashDesk) {
                return cashDesk.isMannedBy(operatorExternalId);
            }
        };
    }

    public boolean isMannedBy(String operatorExternalId) {
        // The state check comes first, so a desk that is not OPEN returns false without the
        // operator being read.
        return cashDesk.getState() == CashDeskState.OPEN &&
                cashDesk.getCurrentOperator().getExternalId().equals(operatorExternalId);
    }

    public Long getId() {
        return cashDesk.getId();
    }

    public String getName() {
        return cashDesk.getName();
    }

    public CashDeskState getState() {
        return cashDesk.getState();
    }

    public boolean isOpen() {
        return cashDesk.getState() == CashDeskState.OPEN;
    }

    public boolean canBeOpened() {
        return cashDesk.canBeOpened();
    }

    public BigDecimal getBalance() {
        return cashDesk.getBalance();
    }

    public String getCurrentOperatorName() {
        // A desk with no operator yields an empty string instead of null, so views can print it
        // directly.
        return cashDesk.getCurrentOperator() != null ? cashDesk.getCurrentOperator().getName() : "";
    }

    public boolean isHistoryEnabled() {
        return cashDesk.isHistoryEnabled();
    }

    /**
     * Same shape as the list filter's columns: "name" follows each non-NAME column, so BALANCE
     * sorts on {"balance", "name"}.
     */
    enum CashDeskColumn implements SortColumn {

        NAME("name"),
        STATE("state", "name"),
        BALANCE("balance", "name"),
        CURRENT_OPERATOR("currentOperator", "name");

        private String[] columnNames;

        CashDeskColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }

}
