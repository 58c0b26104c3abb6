/*
 * Filter and sort state for listing cash desk closures. It holds an optional operator id and a
 * date range whose fields Spring parses from ISO yyyy-MM-dd request values, for example
 * 2020-03-31. Sorting is handled by BaseFilter and defaults to the FROM_DATE column in descending
 * order.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;

import java.time.LocalDate;

import org.springframework.format.annotation.DateTimeFormat;

public class CashDeskClosureFilterModel extends BaseFilter<CashDeskClosureFilterModel.ClosureColumn> {

  private Long operatorId;
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
  private LocalDate from;
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
  private LocalDate to;

  public CashDeskClosureFilterModel() {
    super(ClosureColumn.FROM_DATE, SortOrder.DESC);
  }

  public Long getOperatorId() {
    return operatorId;
  }

  public void setOperatorId(Long operatorId) {
    this.operatorId = operatorId;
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
   * Each constant passes its column names to BaseFilter through getColumnNames. FINAL_BALANCE
   * lists finalBalance followed by fromDate, while the other two constants list a single name.
   */
  static enum ClosureColumn implements SortColumn {
    FROM_DATE("fromDate"),
    TO_DATE("toDate"),
    FINAL_BALANCE("finalBalance", "fromDate");

    private String[] columnNames;

    private ClosureColumn(String... columnNames) {
      this.columnNames = columnNames;
    }

    @Override
    public String[] getColumnNames() {
      return columnNames;
    }
  }
}
