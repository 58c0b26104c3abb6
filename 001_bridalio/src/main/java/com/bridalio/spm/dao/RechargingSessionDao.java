/*
 * Declares the reads of a RechargingSession by id, one unlocked and one taken with a write lock.
 */
package com.bridalio.spm.dao;

import com.bridalio.vault.dao.BaseDao;
import com.bridalio.vault.domain.spm.RechargingSession;

public interface RechargingSessionDao extends BaseDao {

    RechargingSession getRechargingSession(long rechargingSessionId);

    /**
     * Callers use this one before changing the session, so that concurrent updates are serialised.
     */
    RechargingSession getWriteLockedRechargingSession(long rechargingSessionId);
}
