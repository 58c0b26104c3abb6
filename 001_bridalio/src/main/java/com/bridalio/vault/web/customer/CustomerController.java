/*
 * Sends each customer landing path to one of two servlet-relative redirects, based on the optional
 * payment provider factory. With a factory whose balance provider does not accept deposits, the
 * customer goes to PayEx activation; in every other case the customer goes to voucher redemption.
 */
package com.bridalio.vault.web.customer;

import com.bridalio.vault.paymentprovider.spi.PaymentProviderFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CustomerController {
    @Autowired(required = false)
    private PaymentProviderFactory paymentProviderFactory;

    @RequestMapping(value = {"/customer", "/payment-system/customer"}, method = RequestMethod.GET)
    public String indexNoTrailingSlash() {
        return index();
    }

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String index() {
        // With no factory injected, this check fails and the voucher page is chosen. With a
        // factory but no balance management provider, deposits count as unsupported, so activation
        // is chosen.
        if (paymentProviderFactory != null && !supportPaymentProviderDeposit()) {
            return "servletRelative:/payex-activation/start";
        }
        return "servletRelative:/voucher-redemption";
    }

    private boolean supportPaymentProviderDeposit() {
        return paymentProviderFactory != null && paymentProviderFactory.getBalanceManagementProvider() != null &&
                paymentProviderFactory.getBalanceManagementProvider().supportsDeposits();
    }
}
