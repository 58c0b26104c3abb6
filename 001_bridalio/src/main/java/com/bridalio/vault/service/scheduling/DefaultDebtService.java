/*
 * Spring service that implements DebtService by loading debts through DebtDao's write-locked
 * lookup, inside the transaction that the class-level @Transactional opens.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.dao.DebtDao;
import com.bridalio.vault.domain.Debt;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultDebtService implements  DebtService {

    @Autowired
    private DebtDao debtDao;

    @Override
    public Debt getDebt(long debtId) {
        return debtDao.getWriteLockedDebt(debtId);
    }

}
