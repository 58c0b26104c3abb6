/*
 * Administers cash desks: it reads and filters desks and closures, moves desks between states,
 * creates and edits desks together with their operator bindings, and stores desk-wide
 * configuration values. Mutating paths load the desk or operator under a write lock from
 * CashDeskDao, then change it and call update. Disabling, removing and listing operators first
 * reconcile the stored CashDeskOperator rows with the users now in the cash desk operator group of
 * UserManagement. That reconciliation disables operators whose user has gone and creates operators
 * for new users. The userManagement collaborator arrives only through setUserManagement, so it
 * must be set before any reconciling path runs.
 */
package com.bridalio.vault.service.administration;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.dao.CashDeskDao;
import com.bridalio.vault.domain.audit.InitialMoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskOperatorState;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;
import com.bridalio.vault.domain.cashdesk.RoundingType;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.AuditService;
import com.bridalio.vault.service.LicenseService;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultCashDeskAdministrationService implements
		CashDeskAdministrationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCashDeskAdministrationService.class);

	@Autowired
	private ConfigurationService configuration;

	@Autowired
	private CashDeskDao cashDeskDao;

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private AuditService auditService;

	/**
	 * Unlike the other collaborators this one is not autowired; it is filled by setUserManagement
	 * and dereferenced on every operator synchronization.
	 */
	private UserManagement userManagement;

	@Override
	public FilterResult<CashDesk> getCashDesks(BaseFilter filter) {
		return cashDeskDao.getActiveCashDesks(filter);
	}

	@Override
	public CashDesk getCashDesk(Long cashDeskId) {
		CashDesk cashDesk = cashDeskDao.getCashDesk(cashDeskId);
		// REMOVED desks are reported as not found, so callers of this lookup never see
		// soft-removed desks; the write-locked lookup below does not apply this filter.
		if (cashDesk == null || cashDesk.getState() == CashDeskState.REMOVED) {
			throw new EntityNotFoundException("Cash desk for id [%d] not found", ErrorMessageKey.INVALID_CASH_DESK_ID,
					cashDeskId);
		}
		return cashDesk;
	}

	@Override
	public void enableCashDesks(Collection<Long> cashDeskIds) {
		LOGGER.debug("Attempting to enable cashDesks with ids [{}]", cashDeskIds);

		validateCashDeskIdCollection(cashDeskIds);

		// Only DISABLED desks change; any other state is logged and skipped, so a mixed batch
		// never fails on state. The lock is taken just before the desk is changed.
		for (CashDesk cashDesk : cashDeskDao.getCashDesks(cashDeskIds)) {
			if (cashDesk.getState() == CashDeskState.DISABLED) {
				cashDeskDao.lock(cashDesk);
				cashDesk.enable();
				cashDeskDao.update(cashDesk);

				LOGGER.info("Enabled cashDesk [id:{}, name:{}]", cashDesk.getId(), cashDesk.getName());
			} else {
				LOGGER.debug("Did not enable cashDesk [id:{}, name:{}]. CashDesk was already enabled.", cashDesk.getId(),
						cashDesk.getName());
			}
		}
	}

	@Override
	public void disableCashDesks(Collection<Long> cashDeskIds) {
		LOGGER.debug("Attempting to disable cashDesks with ids [{}]", cashDeskIds);

		validateCashDeskIdCollection(cashDeskIds);

		for (CashDesk cashDesk : cashDeskDao.getCashDesks(cashDeskIds)) {
			// Only CLOSED desks are passed on and all others are skipped with a debug line, so the
			// state check inside disableCashDesk(CashDesk) cannot fail for this batch.
			if (cashDesk.getState() == CashDeskState.CLOSED) {
				cashDeskDao.lock(cashDesk);
				disableCashDesk(cashDesk);
			} else {
				LOGGER.debug("CashDesk cannot be disabled [id:{}, name:{}]. CashDesk has already been disabled.",
						cashDesk.getId(), cashDesk.getName());
			}
		}
	}

	@Override
	public void removeCashDesks(Collection<Long> cashDeskIds) {
		LOGGER.debug("Attempting to remove cashDesks with ids [{}]", cashDeskIds);

		validateCashDeskIdCollection(cashDeskIds);

		for (CashDesk cashDesk : cashDeskDao.getCashDesks(cashDeskIds)) {
			// Every non-REMOVED desk is passed on, but removeCashDesk(CashDesk) accepts only
			// CLOSED or DISABLED, so an OPEN desk in the batch makes the call fail with a
			// validation error at that desk.
			if (cashDesk.getState() != CashDeskState.REMOVED) {
				cashDeskDao.lock(cashDesk);
				removeCashDesk(cashDesk);
			} else {
				LOGGER.debug("Cash desk cannot been removed [id:{}, name:{}]. CashDesk has already been removed.",
						cashDesk.getId(), cashDesk.getName());
			}
		}
	}

	@Override
	public BigDecimal getSmallestWithdrawableAmount() {
		return configuration.getProperty(ConfigurationProperties.SMALLEST_WITHDRAWABLE_AMOUNT);
	}

	@Override
	public void updateConfiguration(BigDecimal smallestWithdrawableAmount, RoundingType roundingType,
			String depositReceiptTemplate, String withdrawalReceiptTemplate) {
		LOGGER.debug(
				"Attempting to update CashDesk configuration. Smallest witdhrawable amount to [{}], roundingType to [{}], depositReceiptTemplate to [{}], withdrawalReceiptTemplate to [{}]",
				smallestWithdrawableAmount, roundingType, depositReceiptTemplate, withdrawalReceiptTemplate);

		// All four arguments are checked before the first updateProperty, so invalid input leaves
		// the stored configuration untouched.
		validateConfigurationUpdateArgs(smallestWithdrawableAmount, roundingType, depositReceiptTemplate,
				withdrawalReceiptTemplate);

		configuration.updateProperty(ConfigurationProperties.SMALLEST_WITHDRAWABLE_AMOUNT, smallestWithdrawableAmount);

		configuration.updateProperty(ConfigurationProperties.ROUNDING_TYPE, roundingType);

		configuration.updateProperty(ConfigurationProperties.DEPOSIT_RECEIPT_TEMPLATE, depositReceiptTemplate);
		configuration.updateProperty(ConfigurationProperties.WITHDRAWAL_RECEIPT_TEMPLATE, withdrawalReceiptTemplate);

		LOGGER.info(
				"Updated CashDesk configuration. Smallest witdhrawable amount is [{}], roundingType is [{}], depositReceiptTemplate is [{}], withdrawalReceiptTemplate is [{}]",
				smallestWithdrawableAmount, roundingType, depositReceiptTemplate, withdrawalReceiptTemplate);
	}

	@Override
	public CashDesk createCashDesk(CashDeskType type, Long merchantId, String name, CashDeskState state,
			Collection<Long> operatorIds, boolean historyEnabled, BigDecimal initialBalance, String creator,
			Metadata metadata) {
		LOGGER.debug(
				"Attempting to create cashDesk with [type:{}, merchantId:{}, name:{}, initialBalance:{}, state:{}, operatorIds:{}, historyEnabled:{}]",
				type, merchantId, name, initialBalance, state, operatorIds, historyEnabled);

		// A null balance becomes zero before validation, so the not-null check on it never trips
		// here, and a zero balance later skips the audit event.
		initialBalance = ObjectUtils.defaultIfNull(initialBalance, BigDecimal.ZERO);

		validateCashDeskArgs(type, name, state, merchantId);
		validateCashDeskCreationArgs(initialBalance, creator);
		// Checks run in order: arguments, then creator and balance, then license. The desk object
		// is built only after all of them pass.
		validateCashDeskLicense();

		CashDesk cashDesk = getCreateCashDeskByType(type, merchantId, name, state, historyEnabled, initialBalance);

		try {
			// The desk is saved before the audit event so that the event refers to a persisted
			// desk. The flush forces pending inserts to the database inside the try, so a
			// duplicate-name constraint violation becomes IllegalInputException here instead of
			// surfacing at commit.
			cashDeskDao.save(cashDesk);
			addInitialBalanceEvent(initialBalance, creator, cashDesk, metadata);
			cashDeskDao.flush();
			// Null or empty operatorIds give no bindings; each operator is locked before its
			// assigned desks change.
			for (CashDeskOperator operator : getOperators(operatorIds)) {
				cashDeskDao.lock(operator);
				operator.addAssignedCashDesk(cashDesk);
				cashDeskDao.update(operator);
			}

		} catch (DataIntegrityViolationException e) {
			throw new IllegalInputException(e,

					"A cash desk with the name {0} you have entered already exists.",
					ErrorMessageKey.CASHDESK_NAME_ALREADY_EXIST, name);
		}

		LOGGER.info("Created cashDesk with [id:{}, name:{}, state:{}, operatorIds:{}]", cashDesk.getId(), name, state,
				operatorIds);

		return cashDesk;
	}

	@Override
	public CashDesk updateCashDesk(long cashDeskId, CashDeskType type, Long merchantId, String name,
			CashDeskState state, Collection<Long> operatorIds, boolean historyEnabled) {
		LOGGER.debug(
				"Attempting to update cashDesk [id:{}] with [type:{}, merchantId:{}, name:{}, state:{}, operatorIds:{}, historyEnabled:{}]",
				cashDeskId, type, merchantId, name, state, operatorIds, historyEnabled);

		validateCashDeskArgs(type, name, state, merchantId);

		CashDesk cashDesk = getWriteLockedCashDesk(cashDeskId);

		// The check applies to the desk's current state, before the new one is set; the requested
		// state itself is only required to be non-null.
		Validate.isTrue(cashDesk.getState() == CashDeskState.CLOSED || cashDesk.getState() == CashDeskState.DISABLED,
				ErrorMessageKey.INVALID_CASH_DESK_STATE,
				"Cash desk is in a wrong state. Actual [%s], expected [%s] or [%s].", cashDesk.getState(),
				CashDeskState.CLOSED, CashDeskState.DISABLED);

		cashDesk.setName(name);
		cashDesk.setState(state);
		cashDesk.setType(type);
		// MERCHANT desks always have history turned off and get the merchant account looked up by
		// id; other types keep the requested history flag and lose any merchant link.
		if (type == CashDeskType.MERCHANT) {
			cashDesk.setHistoryEnabled(false);
			cashDesk.setMerchant(cashDeskDao.getMerchantAccount(merchantId));
		} else {
			cashDesk.setHistoryEnabled(historyEnabled);
			cashDesk.setMerchant(null);
		}

		try {
			// Bindings are changed by difference, not rewritten. Example: current operators {1, 2,
			// 3} and requested {2, 4} give the intersection {2}; operators 1 and 3 lose the desk,
			// operator 4 gains it, and operator 2 is not touched.
			Set<Long> cashDeskOperatorIds = Sets.newHashSet(cashDeskDao.getCashDeskOperatorIds(cashDesk.getId()));
			Set<Long> newOperatorIds = Sets.newHashSet(operatorIds);
			Set<Long> intersection = Sets.intersection(cashDeskOperatorIds, newOperatorIds);

			deleteRemovedOperatorBindings(cashDesk, cashDeskOperatorIds, intersection);
			addNewOperatorBindings(cashDesk, newOperatorIds, intersection);

			cashDeskDao.update(cashDesk);
			// Flushing inside the try makes a duplicate name fail here, where it is mapped to
			// CASHDESK_NAME_ALREADY_EXIST.
			cashDeskDao.flush();
		} catch (DataIntegrityViolationException e) {
			throw new IllegalInputException(e,

					"A cash desk with the name {0} you have entered already exists.",
					ErrorMessageKey.CASHDESK_NAME_ALREADY_EXIST, name);
		}

		LOGGER.info("Updated cashDesk [id:{}] with [name:{}, state:{}, operatorIds:{}]", cashDesk.getId(), name, state,
				operatorIds);
		return cashDesk;
	}

	@Override
	public void enableCashDesk(long cashDeskId) {
		LOGGER.debug("Attempting to enable cashDesk [id:{}]", cashDeskId);

		CashDesk cashDesk = getWriteLockedCashDesk(cashDeskId);
		// Unlike enableCashDesks, no state is checked here before enable() is called.
		cashDesk.enable();
		cashDeskDao.update(cashDesk);

		LOGGER.info("Enabled cashDesk [id:{}, name:{}]", cashDeskId, cashDesk.getName());
	}

	@Override
	public void disableCashDesk(long cashDeskId) {
		LOGGER.debug("Attempting to disable a cashDesk [id:{}]", cashDeskId);

		CashDesk cashDesk = getWriteLockedCashDesk(cashDeskId);

		disableCashDesk(cashDesk);
	}

	@Override
	public void forceCloseCashDesk(long cashDeskId) {
		LOGGER.debug("Attempting to FORCIBLY close cashDesk [id:{}]", cashDeskId);

		CashDesk cashDesk = getWriteLockedCashDesk(cashDeskId);

		// Only an OPEN desk is closed; a desk in any other state is left as it is but is still
		// written back with update.
		if (cashDesk.getState() == CashDeskState.OPEN) {
			cashDesk.close();
		}

		cashDeskDao.update(cashDesk);

		LOGGER.info("CashDesk [id:{}, name:{}] was FORCIBLY closed", cashDeskId, cashDesk.getName());
	}

	@Override
	public void removeCashDesk(long cashDeskId) {
		LOGGER.debug("Attempting to remove cashDesk [id:{}]", cashDeskId);

		CashDesk cashDesk = getWriteLockedCashDesk(cashDeskId);

		removeCashDesk(cashDesk);
	}

	@Override
	public FilterResult<CashDeskClosure> getClosures(long cashDeskId, Long operatorId, DateTime fromDate,
			DateTime toDate, BaseFilter filter) {
		return cashDeskDao.getCashDeskClosures(cashDeskId, operatorId, fromDate, toDate, filter);
	}

	@Override
	public CashDeskClosure getClosure(long closureId) {
		CashDeskClosure closure = cashDeskDao.getCashDeskClosure(closureId);
		Validate.notNull(closure, ErrorMessageKey.INVALID_CASH_DESK_CLOSURE_ID, "Invalid closure id [%d]", closureId);
		return closure;
	}

	@Override
	public List<CashDeskOperator> getOperators() {
		List<CashDeskOperator> operators = cashDeskDao.getCashDeskOperators();
		synchronizeOperators(operators);
		return operators;
	}

	@Override
	public List<CashDeskOperator> getAssignedOperators(long cashDeskId) {
		// Called only for its check: a missing or REMOVED desk raises EntityNotFoundException
		// before the DAO query runs.
		getCashDesk(cashDeskId);

		return cashDeskDao.getAssignedOperators(cashDeskId);
	}

	@Override
	public boolean isAtLeastOneCashDeskEligibleToDisable(List<Long> cashDeskIds) {

		// anyMatch stops at the first CLOSED desk, so ids after it are not looked up. An unknown
		// or removed id met before that throws EntityNotFoundException, and an empty list gives
		// false.
		return FluentIterable.from(cashDeskIds).anyMatch(new Predicate<Long>() {
			@Override
			public boolean apply(final Long cashDeskId) {
				return getCashDesk(cashDeskId).getState().equals(CashDeskState.CLOSED);
			}
		});
	}

	private void removeCashDesk(CashDesk cashDesk) {
		// Operators are reconciled with user management before the state check.
		synchronizeOperators();

		// DISABLED is accepted as well as CLOSED; any other state makes Validate throw with
		// INVALID_CASH_DESK_STATE.
		Validate.isTrue(cashDesk.getState() == CashDeskState.CLOSED || cashDesk.getState() == CashDeskState.DISABLED,
				ErrorMessageKey.INVALID_CASH_DESK_STATE, "Cash desk is in wrong state. Actual [%s], expected [%s].",
				cashDesk.getState(), CashDeskState.CLOSED);

		cashDesk.remove();

		cashDeskDao.update(cashDesk);

		LOGGER.info("Cash desk has been removed [id:{}, name:{}]", cashDesk.getId(), cashDesk.getName());
	}

	private void disableCashDesk(CashDesk cashDesk) {
		synchronizeOperators();

		// Only CLOSED passes, so an OPEN desk must be closed first, for example through
		// forceCloseCashDesk, before it can be disabled.
		Validate.isTrue(cashDesk.getState() == CashDeskState.CLOSED, ErrorMessageKey.INVALID_CASH_DESK_STATE,
				"Cash desk is in a wrong state. Actual [%s], expected [%s].", cashDesk.getState(),
				CashDeskState.CLOSED);

		cashDesk.disable();

		cashDeskDao.update(cashDesk);

		LOGGER.info("Cash desk has been disabled [id:{}, name:{}]", cashDesk.getId(), cashDesk.getName());
	}

	private void validateCashDeskIdCollection(Collection<Long> cashDeskIds) {
		Validate.notNull(cashDeskIds, "cashDeskIds cannot be null");
	}

	private CashDesk getWriteLockedCashDesk(long cashDeskId) {
		// Unlike getCashDesk, this returns a REMOVED desk; only a missing desk fails, with
		// INVALID_CASH_DESK_ID.
		CashDesk cashDesk = cashDeskDao.getWriteLockedCashDesk(cashDeskId);
		Validate.notNull(cashDesk, ErrorMessageKey.INVALID_CASH_DESK_ID, "Invalid cashDesk id [%d]", cashDeskId);
		return cashDesk;
	}

	private List<CashDeskOperator> getOperators(Collection<Long> operatorIds) {
		// Short-circuits so the DAO is never queried with a null or empty id collection.
		if (operatorIds == null || operatorIds.isEmpty()) {
			return Collections.emptyList();
		}
		return cashDeskDao.getOperators(operatorIds);
	}

	private void validateConfigurationUpdateArgs(BigDecimal smallestWithdrawableAmount, RoundingType roundingType,
			String depositReceiptTemplate, String withdrawalReceiptTemplate) {
		Validate.notNull(smallestWithdrawableAmount, "smallestWithdrawableAmount cannot be null");
		// Zero is allowed; only a negative amount fails, with AMOUNT_TOO_LOW.
		Validate.isTrue(smallestWithdrawableAmount.compareTo(BigDecimal.ZERO) >= 0, ErrorMessageKey.AMOUNT_TOO_LOW,
				"smallestWithdrawableAmount [%f] cannot be < 0", smallestWithdrawableAmount);

		Validate.notNull(roundingType, "roundingType cannot be null");
		Validate.notBlank(depositReceiptTemplate, "depositReceiptTemplate cannot be empty");
		Validate.notBlank(withdrawalReceiptTemplate, "withdrawalReceiptTemplate cannot be empty");
	}

	private void validateCashDeskArgs(CashDeskType type, String name, CashDeskState state, Long merchantId) {
		Validate.notNull(type, "type cannot be null");
		Validate.notNull(name, "name cannot be null");
		Validate.notBlank(name, "name cannot be empty");
		Validate.notNull(state, "state cannot be null");
		// For the MERCHANT type the id must be present and must resolve to a merchant account,
		// which costs a DAO lookup; other types ignore merchantId.
		if (type == CashDeskType.MERCHANT) {
			Validate.notNull(merchantId, "merchant id cannot be null for MERCHANT type of cash desk");
			Validate.notNull(cashDeskDao.getMerchantAccount(merchantId.longValue()), "merchant id is not assigned to any merchant account");
		}
	}

	private void validateCashDeskCreationArgs(BigDecimal initialBalance, String creator) {
		Validate.notBlank(creator, "creator cannot be empty");
		Validate.notNull(creator, "creator cannot be null");
		Validate.notNull(initialBalance, "initialBalance cannot be null");
		// A zero initial balance is valid; a negative one fails with AMOUNT_TOO_LOW.
		Validate.isTrue(initialBalance.compareTo(BigDecimal.ZERO) >= 0, ErrorMessageKey.AMOUNT_TOO_LOW,
				"initial balance [%f] cannot be < 0", initialBalance);
	}

	private void addNewOperatorBindings(CashDesk cashDesk, Set<Long> newOperatorIds, Set<Long> intersection) {
		// Operators that were requested but are not yet bound; each is write-locked before its
		// assigned desks change.
		for (Long operatorId : Sets.difference(newOperatorIds, intersection)) {
			CashDeskOperator operator = cashDeskDao.getWriteLockedCashDeskOperator(operatorId);
			operator.addAssignedCashDesk(cashDesk);
			cashDeskDao.update(operator);
		}
	}

	private void deleteRemovedOperatorBindings(CashDesk cashDesk, Set<Long> cashDeskOperatorIds,
			Set<Long> intersection) {
		// Operators that are bound now but missing from the request; each is write-locked before
		// the desk is taken off it.
		for (Long operatorId : Sets.difference(cashDeskOperatorIds, intersection)) {
			CashDeskOperator operator = cashDeskDao.getWriteLockedCashDeskOperator(operatorId);
			operator.removeAssignedCashDesk(cashDesk);
			cashDeskDao.update(operator);
		}
	}

	private void synchronizeOperators() {
		synchronizeOperators(getOperators());
	}

	/**
	 * Mutates the given list in place, so the list must be modifiable. Operators without a
	 * matching user are dropped from it and new operators are appended, so the list ends up
	 * mirroring the group. Example: stored operators with external ids a and b and group users a
	 * and c. Operator b is removed (and disabled if ENABLED), a has its name refreshed, and a new
	 * operator for c is created and added.
	 */
	private void synchronizeOperators(List<CashDeskOperator> operators) {
		List<User> users = userManagement.getUsersInGroup("ROLE_CASHDESK_OPERATOR");

		Iterator<CashDeskOperator> it = operators.iterator();
		while (it.hasNext()) {
			CashDeskOperator operator = it.next();
			User user = findUserForOperator(operator.getExternalId(), users);
			if (user == null) {
				// An operator that is already DISABLED is only dropped from the list, with no
				// write. An ENABLED one first has the desks it is currently operating closed, then
				// is disabled and updated.
				if (operator.getState() == CashDeskOperatorState.ENABLED) {
					removeOperatorFromCashDesks(operator);
					operator.disable();
					cashDeskDao.update(operator);
				}
				it.remove();
			} else {
				synchronizeOperator(operator, user);
			}
		}

		for (User user : users) {
			// Runs after the pruning loop, so users are compared only against operators that still
			// have a user.
			if (findOperatorForExternalId(user.getId(), operators) == null) {
				CashDeskOperator operator = createOperator(user);
				cashDeskDao.save(operator);
				operators.add(operator);
			}
		}
	}

	private void removeOperatorFromCashDesks(CashDeskOperator operator) {
		for (CashDesk cashDesk : operator.getAssignedCashDesks()) {
			// This is a reference comparison, so only desks whose current operator is this very
			// instance are closed.
			if (cashDesk.getCurrentOperator() == operator) {
				cashDesk.close();
				cashDeskDao.update(cashDesk);
			}
		}
	}

	private void synchronizeOperator(CashDeskOperator operator, User user) {
		// The name is rebuilt on every sync as "displayName (lookupKey)", so changes in user
		// management reach the operator. A DISABLED operator whose user is back is enabled again.
		operator.setName(String.format("%s (%s)", user.getDisplayName(), user.getLookupKey()));
		operator.setExternalId(user.getId());
		if (operator.getState() == CashDeskOperatorState.DISABLED) {
			operator.enable();
		}
	}

	private CashDeskOperator createOperator(User user) {
		CashDeskOperator operator = CashDeskOperator.of(user.getId(), String.format("%s (%s)", user.getDisplayName(),
				user.getLookupKey()));
		cashDeskDao.save(operator);
		return operator;
	}

	private User findUserForOperator(final String externalId, List<User> users) {
		// Iterables.find with a null default returns the first match or null. Each lookup is a
		// linear scan, so one sync costs about operators times users comparisons.
		return Iterables.find(users, new Predicate<User>() {
			@Override
			public boolean apply(User user) {
				return StringUtils.equals(externalId, user.getId());
			}
		}, null);
	}

	private CashDeskOperator findOperatorForExternalId(final String externalId, List<CashDeskOperator> operators) {
		return Iterables.find(operators, new Predicate<CashDeskOperator>() {
			@Override
			public boolean apply(CashDeskOperator operator) {
				return StringUtils.equals(externalId, operator.getExternalId());
			}
		}, null);
	}

	private void validateCashDeskLicense() {
		// Runs last among createCashDesk's checks, before the desk is built.
		Validate.isTrue(licenseService.canCreateCashDesk(), ErrorMessageKey.INSUFFICIENT_LICENSE,
				"Cannot create cashdesk. License limit has been reached");
	}

	public void setUserManagement(UserManagement userManagement) {
		this.userManagement = userManagement;
	}

	private boolean isZero(BigDecimal initialBalance) {
		// compareTo ignores scale, so 0.00 counts as zero, where equals with BigDecimal.ZERO would
		// not.
		return initialBalance.compareTo(BigDecimal.ZERO) == 0;
	}

	private void addInitialBalanceEvent(BigDecimal initialBalance, String creator, CashDesk cashDesk,
			Metadata metadata) {
		// A zero balance records no deposit event.
		if (isZero(initialBalance)) {
			return;
		}
		// The event timestamp is the current UTC time.
		InitialMoneyBoxDepositEvent event = InitialMoneyBoxDepositEvent.of(cashDesk, creator, DateUtil.nowUtc(),
				initialBalance);
		auditService.saveUnclosedCashDeskEvent(event, metadata);
	}

	private CashDesk getCreateCashDeskByType(CashDeskType type, Long merchantId, String name, CashDeskState state,
			boolean historyEnabled, BigDecimal initialBalance) {
		// Only GENERAL desks receive the history flag. Every other type goes through the merchant
		// overload, which looks up the merchant account by id and takes no history flag.
		if (type == CashDeskType.GENERAL) {
			return CashDesk.of(type, name, state, historyEnabled, initialBalance);
		} else {
			return CashDesk.of(type, cashDeskDao.getMerchantAccount(merchantId.longValue()), name, state, initialBalance);
		}
	}
}
