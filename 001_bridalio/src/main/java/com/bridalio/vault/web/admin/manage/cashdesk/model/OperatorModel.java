/*
 * Admin view of a cash desk operator whose identity is the operator's database id. equals and
 * hashCode both use that id, so models can be compared or placed in sets.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.model;

import com.bridalio.vault.domain.cashdesk.CashDeskOperator;

public class OperatorModel {
  private CashDeskOperator delegate;

  public OperatorModel(CashDeskOperator delegate) {
    this.delegate = delegate;
  }

  public Long getId() {
    return delegate.getId();
  }

  public String getExternalId() {
    return delegate.getExternalId();
  }

  public String getName() {
    return delegate.getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OperatorModel that = (OperatorModel) o;

    // Two models wrapping different operator objects with the same id are equal.
    if (delegate != null ? !delegate.getId().equals(that.delegate.getId()) : that.delegate.getId() != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Matches equals by hashing the same id, and gives 0 when there is no operator.
    return delegate != null ? delegate.getId().hashCode() : 0;
  }
}
