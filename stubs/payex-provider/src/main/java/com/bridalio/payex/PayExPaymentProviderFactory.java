// Stand-in for the PayEx payment provider plugin: the factory IsolatingPaymentProviderFactory finds in this jar.
package com.bridalio.payex;

import com.bridalio.vault.paymentprovider.spi.BalanceManagementProvider;
import com.bridalio.vault.paymentprovider.spi.DebtSettlementProvider;
import com.bridalio.vault.paymentprovider.spi.PaymentProvider;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderFactory;

public class PayExPaymentProviderFactory implements PaymentProviderFactory {

    private final PayExPaymentProvider provider = new PayExPaymentProvider();

    @Override
    public PaymentProvider getPaymentProvider() {
        return provider;
    }

    @Override
    public BalanceManagementProvider getBalanceManagementProvider() {
        return provider;
    }

    @Override
    public DebtSettlementProvider getDebtSettlementProvider() {
        return provider;
    }
}
