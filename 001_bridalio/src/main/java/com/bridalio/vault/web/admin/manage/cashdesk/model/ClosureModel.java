/*
 * Read-only admin view of a cash desk closure. It turns the closure's cash desk and operator into
 * plain values, a name or an id, for display.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.model;

import com.bridalio.vault.domain.cashdesk.CashDeskClosure;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.springframework.util.Assert;

public class ClosureModel {
  private CashDeskClosure closure;

  public ClosureModel(CashDeskClosure closure) {
    // Every getter dereferences the closure, so a null closure fails here at construction rather
    // than on a later read.
    Assert.notNull(closure, "'closure' cannot be null");
    this.closure = closure;
  }

  public Long getId() {
    return closure.getId();
  }

  /**
   * Returns the desk's name, not the desk itself. Use getCashDeskId for the key.
   */
  public String getCashDesk() {
    return closure.getCashDesk().getName();
  }

  public Long getCashDeskId() {
    return closure.getCashDesk().getId();
  }

  public String getOperator() {
    return closure.getOperator().getName();
  }

  public DateTime getFromDate() {
    return closure.getFromDate();
  }

  public DateTime getToDate() {
    return closure.getToDate();
  }

  public BigDecimal getFinalBalance() {
    return closure.getFinalBalance();
  }
}
