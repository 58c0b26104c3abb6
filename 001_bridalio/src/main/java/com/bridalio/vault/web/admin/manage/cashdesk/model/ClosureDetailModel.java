/*
 * Closure view model that adds the closure's operations, each converted to an OperationModel
 * through the given conversion service.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.model;

import com.google.common.collect.Lists;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;

import java.util.List;

import org.springframework.core.convert.ConversionService;

public class ClosureDetailModel extends ClosureModel {
  private List<OperationModel> operations;

  public ClosureDetailModel(CashDeskClosure closure, ConversionService conversionService) {
    super(closure);
    // Lists.transform returns a lazy view, so each operation is converted again on every read, and
    // later changes to the closure's list show through.
    this.operations = Lists.transform(closure.getOperations(), OperationModel.toOperationModel(conversionService));
  }

  public List<OperationModel> getOperations() {
    return operations;
  }
}
