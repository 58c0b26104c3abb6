/*
 * A LicenseService that always reports activated and needs no license lookup.
 */
package com.bridalio.quota.system.license;

import org.springframework.stereotype.Service;

@Service
class StandaloneLicenseService implements LicenseService {

    @Override
    public boolean isActivated() {
        return true;
    }
}
