/*
 * Admin view of one CashDesk that also acts as a sort filter, defaulting to NAME. Each getter
 * reads straight from the wrapped desk. Because of that, only instances built with the CashDesk
 * constructor can be read. The no-argument constructor leaves the desk null, so an instance built
 * that way only serves as sort settings.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.model;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;

import java.math.BigDecimal;

public class CashDeskModel extends BaseFilter<CashDeskModel.CashDeskColumn> {
  private CashDesk delegate;

  public CashDeskModel() {
    super(CashDeskColumn.NAME);
  }

  public CashDeskModel(CashDesk delegate) {
    // Chaining to this() sets the default NAME sort before the desk is stored.
    this();
    this.delegate = delegate;
  }

  public Long getId() {
    return delegate.getId();
  }

  public CashDeskType getType() {
    return delegate.getType();
  }

  public ApiUser getMerchant() {
    return delegate.getMerchant();
  }

  public String getName() {
    return delegate.getName();
  }

  public CashDeskState getState() {
    return delegate.getState();
  }

  public BigDecimal getBalance() {
    return delegate.getBalance();
  }

  public String getCurrentOperatorName() {
    // The operator is read only when the state is OPEN. Every other state returns an empty string
    // without calling getCurrentOperator.
    return (delegate.getState() == CashDeskState.OPEN) ? delegate.getCurrentOperator().getName() : "";
  }

  public boolean isHistoryEnabled() {
    return delegate.isHistoryEnabled();
  }

  /**
   * The sortable columns here are NAME, STATE, BALANCE and CURRENT_OPERATOR. Each one except NAME
   * adds "name" as a second key.
   */
  static enum CashDeskColumn implements SortColumn {
    NAME("name"),
    STATE("state", "name"),
    BALANCE("balance", "name"),
    CURRENT_OPERATOR("currentOperator", "name");

    private String[] columnNames;

    private CashDeskColumn(String... columnNames) {
      this.columnNames = columnNames;
    }

    @Override
    public String[] getColumnNames() {
      return columnNames;
    }
  }
}
