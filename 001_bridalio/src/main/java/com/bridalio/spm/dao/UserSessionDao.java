/*
 * Declares how UserSession entities are read, by id or by device.
 */
package com.bridalio.spm.dao;

import com.bridalio.vault.dao.BaseDao;
import com.bridalio.vault.domain.spm.UserSession;

import java.util.List;

public interface UserSessionDao  extends BaseDao {
	
	/**
	 * load may hand back a lazy reference, whereas get returns null for an unknown id.
	 */
	UserSession load(long userSessionId);

    UserSession get(long userSessionId);

    List<UserSession> getOpenUserSessionsForDevice(long deviceId);
}
