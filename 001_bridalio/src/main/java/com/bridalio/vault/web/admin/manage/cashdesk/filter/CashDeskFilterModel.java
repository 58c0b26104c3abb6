/*
 * Sort settings for the admin cash desk list, defaulting to the NAME column. Each CashDeskColumn
 * constant carries the column names it reports through getColumnNames.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;

public class CashDeskFilterModel extends BaseFilter<CashDeskFilterModel.CashDeskColumn> {
  public CashDeskFilterModel() {
    super(CashDeskColumn.NAME);
  }

  /**
   * Every constant except NAME lists "name" after its own column. For example, BALANCE reports
   * {"balance", "name"}, so equal balances are followed by the name as a second key.
   */
  static enum CashDeskColumn implements SortColumn {
    TYPE("type", "name"),
    MERCHANT("merchant", "name"),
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
