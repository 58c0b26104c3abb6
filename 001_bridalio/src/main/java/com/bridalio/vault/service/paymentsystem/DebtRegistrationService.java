/*
 * Records a new debt from the transaction that overdrew a customer. It builds and saves the Debt,
 * adds it to the customer's debts, saves a DebtRegistrationEvent, flushes, and then notifies
 * PersonalAccountService. The saved event is returned to the caller.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.dao.AuditDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.DebtRegistrationEvent;
import com.bridalio.vault.service.AuditService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DebtRegistrationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(DebtRegistrationService.class);

	@Autowired
    AuditDao auditDao;
	@Autowired
	AuditService auditService;
	@Autowired
    PersonalAccountService personalAccountService;

	public DebtRegistrationEvent registerDebt(
			Customer customer,
			BigDecimal amount,
			ConcludedTransaction overdrawingTransaction,
			Metadata metadata
	) {
		LOGGER.debug(
				"Attempting to register debt for transactionId [{}] for amount of [{}]",
				overdrawingTransaction.getTransactionId(),
				amount
		);
		Debt debt = Debt.of(amount, overdrawingTransaction);

		auditDao.save(debt);
		// Adding the debt to customer.getDebts() lets later code in the same call that reads this
		// collection, such as settleDebts, see it without reloading.
		customer.getDebts().add(debt);
		DebtRegistrationEvent event = DebtRegistrationEvent.of(debt);
		auditService.save(event, metadata);

		// The flush writes the debt and its event before onDebtCreated is called.
		auditDao.flush();
		LOGGER.info(
				"Registered debt [id:{}] for customer guid [{}] and transaction [id:{}] for amount of [{}]",
				debt.getId(),
				customer.getGuid(),
				overdrawingTransaction.getTransactionId(),
				amount
		);
		personalAccountService.onDebtCreated(customer);
		return event;
	}
}
