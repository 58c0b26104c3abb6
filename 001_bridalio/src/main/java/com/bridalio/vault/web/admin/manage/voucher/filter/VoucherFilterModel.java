/*
 * Filter and sort state for the voucher list. It holds an optional code, amount, operator, state
 * and an ISO creation-or-expiry date range, all null until bound. The sort column defaults to
 * CODE, and the sort order is left to BaseFilter.
 */
package com.bridalio.vault.web.admin.manage.voucher.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.voucher.VoucherState;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.springframework.format.annotation.DateTimeFormat;

public class VoucherFilterModel extends BaseFilter<VoucherFilterModel.VoucherColumn> {

    private String code;
    private BigDecimal amount;
    /**
     * Holds a whole Operator object rather than an id, so binding it from a request needs a
     * conversion for that type.
     */
    private Operator operator;
    private VoucherState state;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate from;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate to;

    /**
     * Protected, so only this package and subclasses can call it. Because no sort order is passed,
     * BaseFilter's default order applies.
     */
    protected VoucherFilterModel() {
        super(VoucherColumn.CODE);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public VoucherState getState() {
        return state;
    }

    public void setState(VoucherState state) {
        this.state = state;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

    /**
     * CODE sorts on code alone. AMOUNT, EXPIRATION_DATE and STATE add code as a second column, so
     * vouchers that tie on the first column appear in code order.
     */
    enum VoucherColumn implements SortColumn {
        CODE("code"),
        AMOUNT("amount", "code"),
        EXPIRATION_DATE("expirationDate", "code"),
        STATE("state", "code");

        private String[] columnNames;

        VoucherColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }
}
