/*
 * Renders a channel scope as a one-line diagnostic string. Each non-null part of the scope becomes
 * a labelled map entry: the connection type, the device resolved through SpmDao to an SPM name and
 * id, the user session id, and the selected account id. The method then returns the map's
 * toString.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.vault.dao.SpmDao;
import com.bridalio.vault.domain.spm.Spm;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class DefaultSpmContextService implements SpmContextService {

    @Autowired
    private SpmDao spmDao;

    @Override
    public String toString(ChannelScope channelScope) {
        // HashMap keeps no fixed order, so output such as {ACCOUNT_ID=7, CONNECTION_TYPE=MAIN} may
        // list its keys in any order; a null scope yields {}.
        HashMap<String, String> hm = new HashMap<String, String>();
        if (channelScope != null) {
            if (channelScope.getConnectionType() != null) {
                hm.put("CONNECTION_TYPE", channelScope.getConnectionType().name());
            }
            if (channelScope.getDeviceId() != null) {
                // Every call that carries a device id reads from SpmDao inside the class-level
                // transaction, and the SPM returned is dereferenced directly.
                Spm spm = spmDao.getSpm(channelScope.getDeviceId());
                hm.put("SPM", String.format("%s (%s)", spm.getName(), spm.getId()));
            }
            if (channelScope.getUserSession() != null) {
                hm.put("USER_SESSION_ID", String.format("%s", channelScope.getUserSession().getUserSessionId()));
            }
            if (channelScope.getSelectedCustomerAccountId() != null) {
                hm.put("ACCOUNT_ID", String.format("%s", channelScope.getSelectedCustomerAccountId()));
            }
        }
        return hm.toString();
    }

}
