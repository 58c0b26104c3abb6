/*
 * Reports a customer's personal balance and a merchant-specific balance summary, both read from
 * the personal account service; the summary also adds the balance of the customer's virtual
 * account held for the given merchant.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.BalanceInfo;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.util.transaction.TransactionWithTimeout;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.bridalio.vault.util.Validate.notNull;
import static com.bridalio.vault.web.util.Metadata.ypsGuiMetadata;
import static java.math.BigDecimal.ZERO;

@Service
@TransactionWithTimeout
public class DefaultCustomerBalanceInfoService implements CustomerBalanceInfoService {

    @Autowired
    private PersonalAccountService personalAccountService;

    @Override
    public BigDecimal getPersonalAccountBalance(final Customer customer) {
        notNull(customer, "customer cannot be null");

        // The default GUI metadata is always used here, since no caller metadata is taken.
        return personalAccountService.getBalanceInfo(
                customer.getPersonalMoneyAccount(),
                ypsGuiMetadata()).getPersonalBalance();
    }

    @Override
    public BalanceInfo getBalanceInfo(
            final Customer customer,
            final ApiUser merchantAccount,
            final Metadata metadata) {
        notNull(customer, "customer cannot be null");
        notNull(merchantAccount, "merchantAccount cannot be null");

        BalanceInfo accountBalanceInfo =
                personalAccountService.getBalanceInfo(
                        customer.getPersonalMoneyAccount(),
                        metadata);

        // A customer without a virtual account for this merchant gets zero, so no null reaches the
        // addition.
        VirtualMoneyAccount virtualAccount = customer.getVirtualAccountFor(merchantAccount);
        BigDecimal virtualAccountBalance = virtualAccount == null ?  ZERO : virtualAccount.getBalance();

        // The personal balance passes through unchanged, and the virtual balance is added only to
        // the available balance: for example, an available balance of 50 plus a virtual balance of
        // 20 gives 70.
        return new BalanceInfo(
                accountBalanceInfo.getPersonalBalance(),
                accountBalanceInfo.getAvailableBalance().add(virtualAccountBalance));
    }
}
