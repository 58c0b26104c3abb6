/*
 * Contract for closing a device's unclosed Spm deposits on behalf of a given user type.
 */
package com.bridalio.vault.service.spm;

import com.bridalio.vault.domain.spm.UserType;

public interface SpmClosureService {
    void performClosure(Long deviceId, UserType userType);
}
