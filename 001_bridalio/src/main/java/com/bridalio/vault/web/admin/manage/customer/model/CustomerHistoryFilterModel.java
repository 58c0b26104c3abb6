/*
 * Filter and sort state for a customer's money account history. It holds optional customer and
 * merchant ids, an ISO date range, and a list of event types. It also holds two display strings
 * that the form prefills. Sorting defaults to the ID column in descending order.
 */
package com.bridalio.vault.web.admin.manage.customer.model;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;

import java.time.LocalDate;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;

public class CustomerHistoryFilterModel extends BaseFilter<CustomerHistoryFilterModel.HistoryColumn> {

    private Long customerId;
    private Long merchantId;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate from;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate to;
    /**
     * Null until it is bound, because no default list is set. Code that reads it must treat null
     * as "no type filter given".
     */
    private List<CustomerMoneyAccountEventType> operationType;
    /**
     * Both preselected strings start as empty strings rather than null, so their getters return a
     * non-null value unless a setter passes null.
     */
    private String preselectedCustomer = "";
    private String preselectedMerchant = "";

    public CustomerHistoryFilterModel() {
        // Sorting on ID in descending order is the default.
        super(HistoryColumn.ID, SortOrder.DESC);
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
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

    public String getPreselectedCustomer() {
        return preselectedCustomer;
    }

    public void setPreselectedCustomer(String preselectedCustomer) {
        this.preselectedCustomer = preselectedCustomer;
    }

    public String getPreselectedMerchant() {
        return preselectedMerchant;
    }

    public void setPreselectedMerchant(String preselectedMerchant) {
        this.preselectedMerchant = preselectedMerchant;
    }

    /**
     * ID sorts on id alone. DATE, TYPE and BALANCE_CHANGE each add id as a second column, so
     * entries that tie on the first column keep a fixed order.
     */
    enum HistoryColumn implements SortColumn {
        ID("id"),
        DATE("date", "id"),
        TYPE("type", "id"),
        BALANCE_CHANGE("balanceChange", "id");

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
