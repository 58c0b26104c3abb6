/*
 * Declares the lookup of one Income by recharging session id and sequence id.
 */
package com.bridalio.spm.dao;

import com.bridalio.vault.dao.BaseDao;
import com.bridalio.vault.domain.spm.Income;

public interface IncomeDao extends BaseDao {

    Income findByRechargingAndSequenceId(long rechargingSessionId, int sequenceId);
}
