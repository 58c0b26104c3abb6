/*
 * Filter bound from request parameters for the customer account history list. It carries a date
 * range, an account, an API user and a set of operation types. Sorting defaults to ID in
 * descending order. Each history column maps to database names that the sort uses.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;

import java.util.List;

import org.joda.time.LocalDate;
import org.springframework.format.annotation.DateTimeFormat;

public class CustomerHistoryFilterModel extends BaseFilter<CustomerHistoryFilterModel.HistoryColumn> {

    /**
     * ISO.DATE means the parameter is read as an ISO date such as yyyy-MM-dd.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate from;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate to;
    private String account;
    private String apiUser;
    /**
     * A list, so several event types can be selected at once; it stays null when the parameter is
     * absent.
     */
    private List<CustomerMoneyAccountEventType> operationType;

    public CustomerHistoryFilterModel() {
        // Without explicit sort parameters, the list is ordered by id descending.
        super(HistoryColumn.ID, SortOrder.DESC);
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

    public List<CustomerMoneyAccountEventType> getOperationType() {
        return operationType;
    }

    public void setOperationType(List<CustomerMoneyAccountEventType> operationType) {
        this.operationType = operationType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getApiUser() {
        return apiUser;
    }

    public void setApiUser(String apiUser) {
        this.apiUser = apiUser;
    }

    enum HistoryColumn implements SortColumn {

        ID("id"),
        /**
         * Every column except ID lists "id" after its own, so TYPE sorts on {"type", "id"}.
         */
        TYPE("type", "id"),
        BALANCE_CHANGE("balanceChange", "id"),
        DATE("date", "id"),
        DESCRIPTION("description", "id"),
        /**
         * API_USER and ACCOUNT map to the entity names merchantAccount and moneyAccount, not to
         * their enum names.
         */
        API_USER("merchantAccount", "id"),
        ACCOUNT("moneyAccount", "id");

        private String[] columnNames;

        HistoryColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }
}
