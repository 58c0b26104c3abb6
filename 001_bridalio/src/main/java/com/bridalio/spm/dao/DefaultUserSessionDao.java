/*
 * Reads UserSession entities through the Hibernate session. It fetches them by id, either as a
 * lazy reference or as an immediate load, and lists a device's sessions that are not yet closed.
 */
package com.bridalio.spm.dao;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.vault.domain.spm.UserSession;
import com.bridalio.vault.domain.spm.UserSessionState;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class DefaultUserSessionDao extends AbstractDao implements UserSessionDao {
	
	@Override
	public UserSession load(long userSessionId) {
		// Session.load may return an uninitialised proxy without querying, so a missing id only
		// surfaces as an exception when the proxy is first used.
		return (UserSession) getSession().load(UserSession.class, userSessionId);
	}

    @Override
    public UserSession get(long userSessionId) {
        // Unlike load, get queries at once and returns null for an unknown id.
        return (UserSession) getSession().get(UserSession.class, userSessionId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<UserSession> getOpenUserSessionsForDevice(long deviceId) {
        // The state is bound as the enum's name string, so this matches only if state compares
        // against its name; every state other than CLOSED, including any added later, counts as
        // open.
        return getSession().createQuery("from UserSession where spm.id = :deviceId and state <> :state")
                .setLong("deviceId", deviceId)
                .setString("state", UserSessionState.CLOSED.name())
                .list();
    }
}
