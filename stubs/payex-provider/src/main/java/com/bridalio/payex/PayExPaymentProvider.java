// Stand-in for the PayEx payment provider plugin (billing of customers by PayEx): keeps the pre-registrations it is
// asked for and completes them on registration, but as billing it answers unpaid: no deposits, and no account is
// connected unless a test's own call to setAccountConnected connects it.
package com.bridalio.payex;

import com.bridalio.vault.paymentprovider.spi.BalanceManagementProvider;
import com.bridalio.vault.paymentprovider.spi.DebtSettlementProvider;
import com.bridalio.vault.paymentprovider.spi.PaymentProvider;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderRegistrar;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayExPaymentProvider implements PaymentProvider, PaymentProviderRegistrar, BalanceManagementProvider,
        DebtSettlementProvider {

    private static final Set<String> CONNECTED_ACCOUNTS = ConcurrentHashMap.newKeySet();

    /** e-mail addresses pre-registered and not registered yet */
    private final Set<String> preRegistrations = ConcurrentHashMap.newKeySet();

    /**
     * For tests only: connects or disconnects the account of a user.
     */
    public static void setAccountConnected(String username, boolean connected) {
        if (connected) {
            CONNECTED_ACCOUNTS.add(username);
        } else {
            CONNECTED_ACCOUNTS.remove(username);
        }
    }

    @Override
    public boolean isAccountConnected(String username) {
        return CONNECTED_ACCOUNTS.contains(username);
    }

    @Override
    public void preRegister(String username, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new IllegalArgumentException("Not an e-mail address: " + email);
        }
        preRegistrations.add(email);
    }

    @Override
    public void register(String email, String password) {
        if (!preRegistrations.contains(email)) {
            throw new IllegalStateException("No pre-registration for " + email);
        }
        if (password == null || password.isEmpty()) {
            throw new IllegalArgumentException("The activation password is empty.");
        }
        preRegistrations.remove(email);
    }

    @Override
    public boolean supportsDeposits() {
        return false;
    }
}
