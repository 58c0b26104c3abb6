package com.bridalio.vault.service;

public interface LicenseService {

    /**
     * @return true if YPS Activated
     */
    boolean isYPSActivated();

    /**
     * @return true if customer can create cash desk at this moment.
     */
    boolean canCreateCashDesk();

    /**
     * @return true if customer can create money account at this moment.
     */
    boolean canCreateMoneyAccount();

    /**
     * @return true if customer can create api user at this moment
     */
    boolean canCreateApiUser();

    /**
     * @return true if customer can use paypal
     */
    boolean canUsePaypal();

    /**
     * @return true if customer can use third party provider
     */
    boolean canUseThirdPartyProvider();

    /**
     * @return true if customer can use notifications
     */
    boolean canUseNotifications();

}
