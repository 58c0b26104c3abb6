package com.bridalio.vault.paymentprovider.spi;

/**
 * A payment provider whose customers connect their accounts to it (pre-registration by e-mail, then registration).
 */
public interface PaymentProviderRegistrar {

    /**
     * @return whether the account of the given user is connected to the payment provider
     */
    boolean isAccountConnected(String username);

    /**
     * Starts the registration of the given user under the given e-mail address.
     */
    void preRegister(String username, String email);

    /**
     * Completes the registration pre-registered under the given e-mail address.
     */
    void register(String email, String password);
}
