/*
 * Shared base for services that change customer balances. It loads and validates customers and
 * merchant accounts, locks personal and per-merchant virtual money accounts through CustomerDao,
 * and writes off registered debts. settleDebts groups the customer's debts by merchant and pays
 * each debt first from that merchant's virtual account, then from the personal account via
 * PersonalAccountService. For each debt it pays, it records a DebtWriteOffEvent through
 * AuditService and then reduces or deletes the debt. Once a debt gets nothing, the first
 * debt-paying loop stops, and the merchant's remaining debts only have their write-off attempt
 * updated.
 */
package com.bridalio.vault.service.paymentsystem;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.dao.DebtDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.audit.DebtWriteOffEvent;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.AuditService;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class BaseCustomerBalanceChangeService {
	private static final Logger LOGGER = LoggerFactory.getLogger(BaseCustomerBalanceChangeService.class);
	@Autowired
	protected CustomerDao customerDao;
	@Autowired
	protected PersonalAccountService personalAccountService;
	@Autowired
	protected AuditService auditService;
	/**
	 * Used to look up merchants and to update or delete debts; unlike the other collaborators,
	 * subclasses cannot reach it.
	 */
	@Autowired
	private DebtDao debtDao;

	/**
	 * Delegates to PersonalAccountService.getBalanceInfo and keeps only the personal part. Debt
	 * write-offs call it to record the personal balance in their audit event.
	 */
	public BigDecimal getPersonalAccountBalance(Customer customer, Metadata metadata) {
		Validate.notNull(customer, "customer cannot be null");
		return personalAccountService.getBalanceInfo(customer.getPersonalMoneyAccount(), metadata).getPersonalBalance();
	}

	protected boolean depositWillExceedMaximumLimit(Customer customer, BigDecimal amount) {
		Validate.notNull(customer, "customer cannot be null");
		Validate.notNull(amount, "amount cannot be null");
		return personalAccountService.depositWillExceedMaximumLimit(customer, amount);
	}

	/**
	 * Looks up the merchant through DebtDao. If no merchant has that id, Validate fails with
	 * INVALID_API_USER_ID.
	 */
	protected ApiUser getMerchantAccount(Long merchantAccountId) {
		ApiUser merchantAccount = debtDao.getMerchantAccount(merchantAccountId);
		Validate.notNull(
				merchantAccount,
				ErrorMessageKey.INVALID_API_USER_ID,
				"Invalid merchantAccountId [%d]",
   				merchantAccountId
		);
		return merchantAccount;
	}

	/**
	 * Returns null when the customer has no virtual account for this merchant; only an existing
	 * account is locked.
	 */
	protected VirtualMoneyAccount getLockedVirtualAccount(Customer customer, ApiUser merchant) {
		VirtualMoneyAccount virtualMoneyAccount = customer.getVirtualAccountFor(merchant);
		if (virtualMoneyAccount != null) {
			customerDao.lock(virtualMoneyAccount);
		}
		return virtualMoneyAccount;
	}

	/**
	 * A new account is attached to the customer, saved and flushed at once, so its insert is
	 * issued before the method returns. The newly created account is returned without a lock call.
	 */
	protected VirtualMoneyAccount getOrCreateLockedVirtualAccount(Customer customer, ApiUser merchant) {
		VirtualMoneyAccount virtualMoneyAccount = getLockedVirtualAccount(customer, merchant);
		if (virtualMoneyAccount == null) {
			virtualMoneyAccount = VirtualMoneyAccount.of(customer, merchant);
			customer.addVirtualMoneyAccount(virtualMoneyAccount);
			customerDao.save(virtualMoneyAccount);
			customerDao.flush();
		}
		return virtualMoneyAccount;
	}

	/**
	 * Locks and returns the customer's personal account. settleDebts takes this lock before any
	 * virtual-account lock.
	 */
	protected PersonalMoneyAccount getLockedPersonalAccount(Customer customer) {
		PersonalMoneyAccount personalMoneyAccount = customer.getPersonalMoneyAccount();
		customerDao.lock(personalMoneyAccount);
		return personalMoneyAccount;
	}

	/**
	 * A blank guid is rejected by Validate before any lookup. An unknown guid throws
	 * EntityNotFoundException with INVALID_CUSTOMER_ID.
	 */
	protected Customer getCustomer(String customerGuid) {
		Validate.notBlank(customerGuid, "'customerGuid' cannot be blank");
		Customer customer = customerDao.findByGuid(customerGuid);
		if (customer == null) {
			throw new EntityNotFoundException(
					"Customer guid [%s] is invalid",
					ErrorMessageKey.INVALID_CUSTOMER_ID,
					customerGuid
			);
		}
		return customer;
	}

	/**
	 * Returns at once when there are no debts, so no lock is taken. Otherwise the personal account
	 * is locked once for all merchants, and each merchant's virtual account is locked in turn. The
	 * customer is updated and flushed after every merchant is processed.
	 */
	protected void settleDebts(Customer customer, Metadata metadata) {
		if (customer.getDebts().isEmpty()) {
			return;
		}
		// The merchants are collected as a set before the loop, so each merchant is visited once
		// even if it has several debts.
		Iterable<ApiUser> debtMerchants = getMerchantsForDebts(customer);
		PersonalMoneyAccount personalMoneyAccount = getLockedPersonalAccount(customer);
		for (ApiUser merchant : debtMerchants) {
			VirtualMoneyAccount virtualMoneyAccount = getLockedVirtualAccount(customer, merchant);
			//work with staleness. Debts may have been removed from collection
			List<Debt> merchantDebts = customer.getDebts()
					.stream()
					.filter(d -> d.getTransaction().getMerchantAccount().getId().equals(merchant.getId()))
					.collect(Collectors.toList());
			// The filtered list is a separate copy. This lets settleMerchantDebts remove fully
			// paid debts from customer.getDebts() while it iterates.
			settleMerchantDebts(merchantDebts.iterator(), personalMoneyAccount, virtualMoneyAccount, customer, metadata);
		}
		customerDao.update(customer);
		customerDao.flush();
	}

	/**
	 * Maps each debt to its transaction's merchant and collects them into an immutable set. The
	 * set drops repeats by ApiUser equality and keeps first-seen order.
	 */
	private Iterable<ApiUser> getMerchantsForDebts(Customer customer) {
		Function<Debt, ApiUser> debtsMerchant = new Function<Debt, ApiUser>() {
			@Override
			public ApiUser apply(Debt debt) {
				return debt.getTransaction().getMerchantAccount();
			}
		};
		return FluentIterable.from(customer.getDebts())
				.transform(debtsMerchant)
				.toSet();
	}

	/**
	 * Pays debts in list order until one gets nothing. Example: debts of 20, 50 and 10, a virtual
	 * balance of 30, and a personal service that pays 0. The 20 is paid fully from virtual. The 50
	 * gets the remaining 10 and is partly paid. The 10 gets 0, which ends the first loop. Only
	 * debts after that one reach the second loop.
	 */
	private void settleMerchantDebts(
			Iterator<Debt> debts,
			PersonalMoneyAccount personalMoneyAccount,
			VirtualMoneyAccount virtualMoneyAccount,
			Customer customer,
			Metadata metadata
	) {
		while (debts.hasNext()) {
			Debt debt = debts.next();
			// Each debt is locked just before money is taken for it.
			customerDao.lock(debt);
			TwoAccountsAmount settledAmount = settleDebt(debt, virtualMoneyAccount, personalMoneyAccount, metadata);
			// A zero total means neither account could pay anything, so no later debt is tried.
			if (settledAmount.getTotalAmount().compareTo(BigDecimal.ZERO) == 0) {
				break;
			}
			// A debt counts as completely settled only when the paid total equals its whole
			// amount. Any smaller positive total is a partial write-off.
			if (debt.getAmount().compareTo(settledAmount.getTotalAmount()) == 0) {
				handleCompleteDebtSettlement(personalMoneyAccount.getAccountOwner(), debt, settledAmount, metadata);
				customer.getDebts().remove(debt);
			} else {
				handlePartialDebtSettlement(debt, settledAmount, metadata);
			}
		}
		while (debts.hasNext()) {
			Debt debt = debts.next();
			debt.updateWriteOffAttempt();
		}
	}

	private TwoAccountsAmount settleDebt(Debt debt, VirtualMoneyAccount virtualMoneyAccount, PersonalMoneyAccount personalMoneyAccount, Metadata metadata) {
		// The virtual part is the smaller of the debt and the virtual balance, or zero without a
		// virtual account. The personal service is asked for the rest and may settle less.
		// Example: a debt of 50 with a virtual balance of 30 takes 30 from virtual and asks for 20
		// from personal.
		BigDecimal amountToSettleFromVirtualAccount = (virtualMoneyAccount == null) ? BigDecimal.ZERO : debt.getAmount().min(virtualMoneyAccount.getBalance());
		BigDecimal amountToSettleFromPersonalAccount = debt.getAmount().subtract(amountToSettleFromVirtualAccount);

		if (amountToSettleFromVirtualAccount.compareTo(BigDecimal.ZERO) > 0) {
			// The virtual balance is reduced directly on the account entity before the personal
			// account is charged.
			virtualMoneyAccount.decreaseBalance(amountToSettleFromVirtualAccount);
		}
		if (amountToSettleFromPersonalAccount.compareTo(BigDecimal.ZERO) > 0) {
			BigDecimal amountSettledFromPersonalAccount = personalAccountService.settleDebt(
					personalMoneyAccount,
					amountToSettleFromPersonalAccount,
					metadata
			);
			return TwoAccountsAmount.of(amountToSettleFromVirtualAccount, amountSettledFromPersonalAccount);
		}
		return TwoAccountsAmount.of(amountToSettleFromVirtualAccount, BigDecimal.ZERO);
	}

	/**
	 * Reduces the debt by the amount paid, then audits the split between accounts together with
	 * both current balances. Only after that is the debt updated and logged.
	 */
	private void handlePartialDebtSettlement(Debt debt, TwoAccountsAmount settledAmount, Metadata metadata) {
		debt.decreaseAmount(settledAmount.getTotalAmount());
		DebtWriteOffEvent event = DebtWriteOffEvent.of(
				debt,
				settledAmount.personalAmount,
				settledAmount.virtualAmount,
				getPersonalAccountBalance(debt.getCustomer(), metadata),
				getVirtualBalance(debt.getCustomer(), debt.getTransaction().getMerchantAccount()),
				String.format(
						"Partial debt write off for debt [id:%d, customerGuid:%s, transactionId:%s, writtenOffAmount:%f] was successful",
						debt.getId(),
						debt.getCustomer().getGuid(),
						debt.getTransaction().getTransactionId(),
						settledAmount.getTotalAmount()
				)
		);
		auditService.save(event, metadata);
		debtDao.update(debt);
		LOGGER.info(
				"Partially written off debt [id:{}, customerGuid:{}, transactionId:{}, writtenOffAmount:{}, remainingAmount:{}]]",
				debt.getId(),
				debt.getCustomer().getGuid(),
				debt.getTransaction().getTransactionId(),
				settledAmount.getTotalAmount(),
				debt.getAmount()
		);
	}

	/**
	 * Audits the full payment and deletes the debt; the caller removes it from the customer's
	 * collection afterwards. The virtual balance is read from the customer passed in, which
	 * settleMerchantDebts takes from the personal account's owner.
	 */
	private void handleCompleteDebtSettlement(Customer customer, Debt debt, TwoAccountsAmount settledAmount, Metadata metadata) {
		DebtWriteOffEvent event = DebtWriteOffEvent.of(
				debt,
				settledAmount.personalAmount,
				settledAmount.virtualAmount,
				getPersonalAccountBalance(debt.getCustomer(), metadata),
				getVirtualBalance(customer, debt.getTransaction().getMerchantAccount()),
				String.format(
						"Debt write off for transaction id [%s] was successful",
   							debt.getTransaction().getTransactionId()
				)
		);
		auditService.save(event, metadata);
		debtDao.delete(debt);
		LOGGER.info(
				"Completely written off debt [id:{}] of customer with guid [{}]. Written off amount [{}]",
				debt.getId(),
				customer.getGuid(),
				debt.getAmount()
		);
	}

	/**
	 * Holds how much of one debt was paid from the virtual account and how much from the personal
	 * account. Both parts must be non-null for getTotalAmount to work.
	 */
	protected static class TwoAccountsAmount {

		protected BigDecimal virtualAmount;
		protected BigDecimal personalAmount;

		protected static TwoAccountsAmount of(BigDecimal virtualAmount, BigDecimal personalAmount) {
			TwoAccountsAmount consumedAmount = new TwoAccountsAmount();
			consumedAmount.virtualAmount = virtualAmount;
			consumedAmount.personalAmount = personalAmount;
			return consumedAmount;
		}

		protected BigDecimal getTotalAmount() {
			return virtualAmount.add(personalAmount);
		}
	}

	/**
	 * Returns null, not zero, when the customer has no virtual account for the merchant.
	 */
	private BigDecimal getVirtualBalance(Customer customer, ApiUser merchant) {
		VirtualMoneyAccount virtualMoneyAccount = customer.getVirtualAccountFor(merchant);
		return (virtualMoneyAccount != null) ? virtualMoneyAccount.getBalance() : null;
	}
}
