/*
 * Loads a RechargingSession by primary key through the Hibernate session, either as a plain read
 * or under a pessimistic write lock for callers that must change it while keeping concurrent
 * writers out.
 */
package com.bridalio.spm.dao;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.vault.domain.spm.RechargingSession;

import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.springframework.stereotype.Repository;

@Repository
public class DefaultRechargingSessionDao extends AbstractDao implements RechargingSessionDao {

    @Override
    public RechargingSession getRechargingSession(long rechargingSessionId) {
        // Session.get returns null when no row has this id.
        return (RechargingSession)getSession().get(RechargingSession.class, rechargingSessionId);
    }

    @Override
    public RechargingSession getWriteLockedRechargingSession(long rechargingSessionId) {
        // PESSIMISTIC_WRITE makes other transactions that want to write or lock the same row wait
        // until this transaction ends.
        return (RechargingSession)getSession().get(RechargingSession.class,
                rechargingSessionId, new LockOptions(LockMode.PESSIMISTIC_WRITE));
    }
}
