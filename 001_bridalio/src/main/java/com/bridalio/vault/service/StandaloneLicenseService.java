/*
 * A license service that grants every feature unconditionally, with no configuration or remote
 * lookup: each check returns true, unlike the license-driven variant, which consults the
 * payment-system feature.
 */
package com.bridalio.vault.service;

import org.springframework.stereotype.Service;

@Service
public class StandaloneLicenseService implements LicenseService {

    @Override
    public boolean isYPSActivated() {
        return true;
    }

    @Override
    public boolean canCreateCashDesk() {
        return true;
    }

    @Override
    public boolean canCreateMoneyAccount() {
        return true;
    }

    @Override
    public boolean canCreateApiUser() {
        return true;
    }

    @Override
    public boolean canUsePaypal() {
        return true;
    }

    @Override
    public boolean canUseThirdPartyProvider() {
        return true;
    }

    @Override
    public boolean canUseNotifications() {
        return true;
    }

}
