/*
 * Spring service for administering customers' money accounts. It creates a personal account, links
 * it to its customer and saves both, and it changes an account's provider id and minimum balance
 * under a DAO lock. It also looks accounts up and cancels open transactions by id. Account lookup
 * goes to MoneyAccountService, persistence goes to MoneyAccountDao, and cancellation goes to
 * TransactionProcessingService.
 */
package com.bridalio.vault.service.administration;

import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.AuditService;
import com.bridalio.vault.service.MoneyAccountService;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultMoneyAccountAdministrationService implements MoneyAccountAdministrationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultMoneyAccountAdministrationService.class);

    @Autowired
    private MoneyAccountService moneyAccountService;

    @Autowired
    private MoneyAccountDao moneyAccountDao;

    @Autowired
    private AuditService auditService;

    @Autowired
    private TransactionProcessingService transactionProcessingService;

    @Override
    public PersonalMoneyAccount createPersonalMoneyAccount(Customer customer, String paymentProviderAccountId, BigDecimal minimumBalance) {
        // Validation runs before the debug log on purpose, because the log calls
        // customer.getGuid() and would fail with a NullPointerException on a null customer instead
        // of the validation message.
        createMoneyAccountValidations(customer, minimumBalance);

        LOGGER.debug("Attempting to create personal money account with [paymentProviderAccountId:{}, minimumBalance:{}] and customer with [customerGuid:{}, name:{}]",
                     paymentProviderAccountId, minimumBalance, customer.getGuid(), customer.getName());

        // The private overload sets the customer as account owner and saves the account. Here the
        // customer's own reference is set and the customer is updated, so both sides of the link
        // are written in the same transaction.
        PersonalMoneyAccount moneyAccount = createPersonalMoneyAccount(paymentProviderAccountId, minimumBalance, customer);
        customer.setPersonalMoneyAccount(moneyAccount);
        moneyAccountDao.update(customer);

        LOGGER.debug("Created personal money account [id:{}, name:{}] with [paymentProviderAccountId:{}, minimumBalance:{}] and customer with [customerGuid:{}, name:{}]",
                     moneyAccount.getId(), moneyAccount.getName(), paymentProviderAccountId, minimumBalance, customer.getGuid(), customer.getName());

        return moneyAccount;
    }

    @Override
    public void updatePersonalMoneyAccount(PersonalMoneyAccount moneyAccount, String paymentProviderAccountId, BigDecimal minimumBalance) {
        LOGGER.debug("Attempting to update money account [id:{}] with [paymentProviderAccountId:{}, minimumBalance:{}]",
                     moneyAccount.getId(), paymentProviderAccountId, minimumBalance);

        // Only minimumBalance is checked. paymentProviderAccountId is written as given, so passing
        // null clears the stored provider id.
        Validate.notNull(minimumBalance, "minimumBalance cannot be null");

        // The account is locked through the DAO before its fields are changed and written back, so
        // the lock is held for the rest of this transaction's update.
        moneyAccountDao.lock(moneyAccount);

        moneyAccount.setPaymentProviderAccountId(paymentProviderAccountId);
        moneyAccount.setMinimumBalance(minimumBalance);
        moneyAccountDao.update(moneyAccount);

        LOGGER.info("Updated money account [id:{}, name:{}] with [paymentProviderAccountId:{}, minimumBalance:{}]",
                    moneyAccount.getId(), moneyAccount.getName(), paymentProviderAccountId, minimumBalance);
    }

    @Override
    @Transactional(readOnly = true)
    public MoneyAccount getMoneyAccount(long accountId) {
        return moneyAccountService.getMoneyAccount(accountId);
    }

    @Override
    public void cancelOpenTransactions(List<Long> openTransactionIds, Metadata metadata) {
        // Ids are handled in list order. If one id has no open transaction, the exception is
        // thrown after the earlier ids have already been passed to cancelTransaction. An empty
        // list does nothing.
        for (Long openTransactionId : openTransactionIds) {
            OpenTransaction openTransaction = moneyAccountDao.getOpenTransaction(openTransactionId);
            if (openTransaction == null) {
                throw new EntityNotFoundException("OpenTransaction with id [%d] does not exist", ErrorMessageKey.INVALID_TRANSACTION,
                                                  openTransactionId);
            }
            // Only the merchant account id, the provider-side transaction id and the request
            // metadata are passed. The first and fourth arguments are left null.
            transactionProcessingService.cancelTransaction(null, openTransaction.getMerchantAccount().getId(), openTransaction.getProvidedId(), null,
                                                           metadata);
        }
    }

    /**
     * Shared precondition for account creation: the customer and the minimum balance must both be
     * non-null.
     */
    private void createMoneyAccountValidations(Customer customer, BigDecimal minimumBalance) {
        Validate.notNull(customer, "customer cannot be null");
        Validate.notNull(minimumBalance, "minimumBalance cannot be null");
    }

    /**
     * Builds the account from the customer, whose name becomes the account name, and saves it
     * before returning. The caller can therefore log the id and attach the account to the
     * customer.
     */
    private PersonalMoneyAccount createPersonalMoneyAccount(String paymentProviderAccountId, BigDecimal minimumBalance, Customer customer) {
        PersonalMoneyAccount moneyAccount = new PersonalMoneyAccount();
        moneyAccount.setName(customer.getName());
        moneyAccount.setMinimumBalance(minimumBalance);
        moneyAccount.setPaymentProviderAccountId(paymentProviderAccountId);
        moneyAccount.setAccountOwner(customer);

        moneyAccountDao.save(moneyAccount);
        return moneyAccount;
    }
}
