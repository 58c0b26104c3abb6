/*
 * Looks up a single Debt by its numeric id.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.domain.Debt;

public interface DebtService {

    Debt getDebt(long debtId);

}
