/*
 * Wraps a closure and adds its deposits, each wrapped as a deposit view and gathered once into a
 * list in the constructor.
 */
package com.bridalio.vault.web.admin.manage.spm.model;

import com.bridalio.vault.domain.spm.SpmClosure;

import java.util.List;
import java.util.stream.Collectors;

public class SpmClosureDetailModel extends SpmClosureModel {
    private final List<SpmDepositModel> deposits;

    public SpmClosureDetailModel(SpmClosure delegate) {
        super(delegate);
        // The deposits are copied into a new list, so later changes to that list do not reach this
        // view.
        deposits = delegate.getDeposits().stream().map(SpmDepositModel::new).collect(Collectors.toList());
    }

    public List<SpmDepositModel> getDeposits() {
        return deposits;
    }
}
