/*
 * Looks up a single Income by the id of its recharging session plus its sequence id, using an HQL
 * query on the Hibernate session that AbstractDao supplies.
 */
package com.bridalio.spm.dao;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.vault.domain.spm.Income;

import org.springframework.stereotype.Repository;

@Repository
public class DefaultIncomeDao extends AbstractDao implements IncomeDao {

    public Income findByRechargingAndSequenceId(long rechargingSessionId, int sequenceId) {
        // uniqueResult returns null when no Income matches the pair and throws when more than one
        // matches, so each (session, sequence) pair is expected to be unique.
        return (Income)getSession().createQuery("from Income where rechargingSession.id = :rechargingSessionId and sequenceId = :sequenceId")
                .setLong("rechargingSessionId", rechargingSessionId)
                .setInteger("sequenceId", sequenceId)
                .uniqueResult();
    }
}
