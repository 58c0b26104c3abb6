/*
 * Adapts a SafeQ Open Services facade to the UserManagement contract and keeps local Customer
 * records in step with the users it reports. The login, PIN and card methods authenticate through
 * the facade. When a check is ACCEPTED, they build a user from two more calls: a lookup by
 * username and a group lookup whose group ids are mapped to role names through configuration.
 * getCustomerByLookupKey and getCustomerByGuid first read the local record through CustomerDao,
 * then check it against the remote user. From that check they may rename the record, move its
 * lookup key to another record, or remove it. The four collaborators are injected through setters,
 * and nothing checks them for null.
 */
package com.bridalio.vault.service.usermanagement;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.usermanagement.CardRegistrationMethod;
import com.bridalio.vault.domain.usermanagement.FindByCardNumberResult;
import com.bridalio.vault.domain.usermanagement.PagedResponse;
import com.bridalio.vault.domain.usermanagement.PaginationData;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.domain.usermanagement.UserWithGroups;
import com.bridalio.vault.entitlement.Entitlement;
import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.sos.AuthenticationResult;
import com.bridalio.vault.service.sos.AuthenticationStatus;
import com.bridalio.vault.service.sos.CardRegistrationStatus;
import com.bridalio.vault.service.sos.ConfigurationItem;
import com.bridalio.vault.service.sos.SOSFacadeException;
import com.bridalio.vault.service.sos.SOSFacadeExecutionException;
import com.bridalio.vault.service.sos.SafeQOpenServicesFacade;
import com.bridalio.vault.service.sos.UserGroup;
import com.bridalio.vault.service.sos.UserInfo;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.util.monitoring.Monitor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * SafeQ user management.
 */
public class SOSUserManagement implements UserManagement {
	/**
	 * Role names that transformGroups produces; getUsersInGroup accepts only the first two of
	 * them.
	 */
	private static final String ROLE_ADMIN = "ROLE_ADMIN";
	private static final String ROLE_CASHDESK_OPERATOR = "ROLE_CASHDESK_OPERATOR";
	private static final String ROLE_USER = "ROLE_USER";

	private static final Logger logger = LoggerFactory.getLogger(SOSUserManagement.class);
	/**
	 * Wraps each UserInfo without copying its fields, so every getter call on the result reads
	 * through to the facade object.
	 */
	private static final Function<UserInfo, User> USER_INFO_TRANSFORMER = UserInfoWrapper::new;

	private SafeQOpenServicesFacade sosFacade;
	private ConfigurationService configuration;
	private CustomerDao customerDao;
	private CustomerAdministrationService customerAdministrationService;

	@Monitor
	@Override
	public UserWithGroups getUserByLoginAndPassword(String login, String password) {
		// The catch order matters: the more specific clauses must come before the broad Exception
		// clause, or it would swallow them. Communication failures reach the caller, while a
		// rejected login or any other error gives null.
		try {
			AuthenticationResult authenticationResult = sosFacade.authenticateByUsernamePassword(login, password);
			if (authenticationResult.getAuthenticationStatus() != AuthenticationStatus.ACCEPTED) {
				return null;
			} else {
				return userForAuthenticationResult(authenticationResult);
			}
		} catch (UserManagementCommunicationException e) {
			throw e;
		} catch (SOSFacadeException e) {
			throw new UserManagementCommunicationException("SafeQ Open Services authentication not available", e);
		} catch (Exception e) {
			return null;
		}
	}

	@Monitor
	@Override
	public UserWithGroups getUserAndRolesByUsername(String username) {
		// getUserByLookupKey throws for an unknown user, so null here only comes from its
		// catch-all path. A user that is found costs a second facade call to load its groups.
		User user = getUserByLookupKey(username);
		if (user == null) {
			return null;
		} else {
			return new UserWrapper(user, transformGroups(sosFacade.getUserGroupsByLogin(username)));
		}
	}

	@Monitor
	@Override
	public User getUserByLookupKey(String login) {
		// An execution error from the facade is reported as not-found and a transport error as
		// unavailable. Any other exception gives null, so callers must handle both an exception
		// and null.
		try {
			return new UserInfoWrapper(sosFacade.getUserByLogin(login));
		} catch (SOSFacadeExecutionException e) {
			throw new UserNotFoundException(String.format("SafeQ Open Services do not found user by username %s.",
					login), e);
		} catch (SOSFacadeException e) {
			throw new UserManagementCommunicationException("SafeQ Open Services authentication not available", e);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get user by id
	 */
	@Monitor
	@Override
	public User getUserById(String id) {
		// The id must parse as a decimal long; a value such as "abc" throws NumberFormatException
		// and falls to the last clause, giving null. Unlike getUserByLookupKey, a user the facade
		// cannot find also gives null rather than an exception, which is what the customer methods
		// rely on to detect a missing user.
		try {
			return new UserInfoWrapper(sosFacade.getUserByExternalId(Long.valueOf(id)));
		} catch (SOSFacadeExecutionException e) {
			return null;
		} catch (SOSFacadeException e) {
			throw new UserManagementCommunicationException("SafeQ Open Services authentication not available", e);
		} catch (Exception e) {
			return null;
		}
	}

	@Monitor
	@Override
	public User getUserByCardNumber(String cardNumber) {
		try {
			// Only ACCEPTED gives a user. Registration-required, any other status and every
			// exception all give null; use tryToFindUserByCardNumber to tell these apart.
			AuthenticationResult authenticationResult = sosFacade.authenticationByCardNumber(cardNumber);
			switch (authenticationResult.getAuthenticationStatus()) {
				case ACCEPTED:
					return userForAuthenticationResult(authenticationResult);
				case REQUIRED_CARD_REGISTRATION:
					return null;
				default:
					return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Like <code>getUserByCardNumber</code>, but also reports whether the card has to be registered first.
	 */
	@Monitor
	@Override
	public FindByCardNumberResult tryToFindUserByCardNumber(String cardNumber) {
		try {
			// A card that must be registered returns the registration methods enabled right now.
			// This can be an empty array when the configuration enables neither method.
			AuthenticationResult authenticationResult = sosFacade.authenticationByCardNumber(cardNumber);
			switch (authenticationResult.getAuthenticationStatus()) {
				case ACCEPTED:
					return FindByCardNumberResult.forUser(userForAuthenticationResult(authenticationResult));
				case REQUIRED_CARD_REGISTRATION:
					return FindByCardNumberResult.cardRegistrationRequired(getCardRegistrationMethods());
				default:
					return FindByCardNumberResult.failed();
			}
		} catch (Exception e) {
			logger.warn("Error occured during finding user by card no.", e);
			return FindByCardNumberResult.failed();
		}
	}

	/**
	 * Get user by PIN
	 */
	@Monitor
	@Override
	public User getUserByPin(String pin) {
		try {
			// Any status other than ACCEPTED, or any exception, including failures while building
			// the user, gives null.
			AuthenticationResult authenticationResult = sosFacade.authenticationByPin(pin);
			if (authenticationResult.getAuthenticationStatus() != AuthenticationStatus.ACCEPTED) {
				return null;
			} else {
				return userForAuthenticationResult(authenticationResult);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get user by card number and PIN
	 */
	@Monitor
	@Override
	public User getUserByCardAndPin(String cardNumber, String pin) {
		try {
			// Same pattern as getUserByPin, with the card and PIN checked together by the facade.
			AuthenticationResult authenticationResult = sosFacade.authenticationByCardAndPin(cardNumber, pin);
			if (authenticationResult.getAuthenticationStatus() != AuthenticationStatus.ACCEPTED) {
				return null;
			} else {
				return userForAuthenticationResult(authenticationResult);
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Monitor
	@Override
	public void activateCardByCAC(String cardType, String cardUin, String cac) {
		// ACCEPTED returns normally and each failing status throws with the matching reason.
		// Facade exceptions are not caught here, so they reach the caller.
		CardRegistrationStatus result = sosFacade.activateCardByCAC(cardType, cardUin, cac);
		switch (result) {
			case ACCEPTED:
				return;
			case AUTHENTICATION_FAILED:
				throw new CardRegistrationFailedException(CardRegistrationFailedException.Reason.AUTHENTICATION_FAILED);
			case DENIED:
				throw new CardRegistrationFailedException(CardRegistrationFailedException.Reason.DENIED);
		}
	}


	@Monitor
	@Override
	public void activateCardByLogin(String cardType, String cardUin, String username, String password) {
		// Same status handling as activateCardByCAC, with the username and password as the proof
		// of ownership.
		CardRegistrationStatus result = sosFacade.activateCardByLogin(cardType, cardUin, username, password);
		switch (result) {
			case ACCEPTED:
				return;
			case AUTHENTICATION_FAILED:
				throw new CardRegistrationFailedException(CardRegistrationFailedException.Reason.AUTHENTICATION_FAILED);
			case DENIED:
				throw new CardRegistrationFailedException(CardRegistrationFailedException.Reason.DENIED);
		}
	}

	/**
	 * Returns empty list or users in specified group code
	 */
	@Monitor
	@Override
	public List<User> getUsersInGroup(String group) {
		try {
			// Only the cash-desk and admin roles map to configured group ids. Any other name,
			// ROLE_USER included, throws inside the try and is caught, so the caller gets an empty
			// list, just as it does on facade errors.
			if (ROLE_CASHDESK_OPERATOR.equals(group)) {
				return sosFacade
						.getUsersInGroup(configuration
								.getProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_CASH_DESK_OPERATOR_GROUP_ID))
						.stream()
						.map(USER_INFO_TRANSFORMER)
						.collect(Collectors.toList());
			} else if (ROLE_ADMIN.equals(group)) {
				return sosFacade
						.getUsersInGroup(configuration
								.getProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_ADMIN_GROUP_ID)).stream()
						.map(USER_INFO_TRANSFORMER).collect(Collectors.toList());
			} else {
				throw new UserManagementException("Unknown user group " + group);
			}
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Load users in cost center.
	 *
	 * @param costCenterId     cost center id
	 * @param paginationData pagination data
	 * @return paged response
	 */
	@Override
	public PagedResponse<User> loadUsersInCostCenter(long costCenterId, PaginationData paginationData) {
		try {
			// convertContent keeps the page metadata and maps only the content. Unlike
			// getUsersInGroup, failures here are rethrown as UserManagementException with the
			// cause attached.
			return sosFacade.loadUsersInCostCenter(costCenterId, paginationData)
				.convertContent(USER_INFO_TRANSFORMER);
		} catch (Exception e) {
			logger.debug("Error occurred during getting of users for cost center.", e);
			throw new UserManagementException("Error occurred during getting of users for cost center.", e);
		}
	}

	/**
	 * Returns users in cost center.
	 *
	 * @param costCenterId cost center id
	 * @return list of users
	 */
	@Override
	public List<User> getUsersInCostCenter(long costCenterId) {
		try {
			// Same error handling as loadUsersInCostCenter, but it returns every user at once with
			// no paging.
			return sosFacade
				.getUsersInCostCenter(costCenterId)
				.stream()
				.map(USER_INFO_TRANSFORMER)
				.collect(Collectors.toList());
		} catch (Exception e) {
			logger.debug("Error occurred during getting of users for cost center.", e);
			throw new UserManagementException("Error occurred during getting of users for cost center.", e);
		}
	}

	@Override
	public boolean supportsCardAndPin() {
		return true;
	}

	/**
	 * With noRollbackFor, the removals and updates saved before an EntityNotFoundException is
	 * thrown are committed, so a customer marked removed stays removed after the call fails.
	 */
	@Transactional(noRollbackFor = EntityNotFoundException.class)
	@Override
	public Customer getCustomerByLookupKey(String lookupKey) {
		Customer customer = customerDao.findByLookupKey(lookupKey);
		if (customer == null) {
			customer = getSynchronizedCustomerForLookupKey(lookupKey);
		} else {
			// The safe lookup turns not-found and communication errors into null, which triggers
			// the fallback lookup by the stored guid.
			User user = safeGetUserByLookupKey(lookupKey);
			if (user == null) {
				// check if customer exists by id
				user = getUserById(customer.getGuid());
				if (user == null) {
					// Neither the lookup key nor the guid resolves remotely, so the record is
					// marked removed and saved before the exception is thrown.
					customer.remove();
					customerDao.update(customer);
					throw new EntityNotFoundException("Customer lookupKey [%s] is invalid",
						ErrorMessageKey.INVALID_CUSTOMER_LOOKUP_KEY, lookupKey);
				} else {
					updateCustomerWithUserData(customer, user);
				}
			}
			// Example: local guid "42", and the user found by the key also has id "42": at most
			// the name is updated. If that user's id is "57", the key now belongs to a different
			// user, and updateCustomerByIdAndLookupKey reassigns it between the two records.
			if (idMatches(user, customer)) {
				maybeUpdateCustomerName(customer, user);
			} else {
				updateCustomerByIdAndLookupKey(customer, user);
				// The record is read again because the reassignment can move the lookup key from
				// the record loaded earlier to the one with guid "57".
				customer = customerDao.findByLookupKey(lookupKey);
			}
		}

		return customer;
	}

	@Override
	public Customer getCustomerByGuid(String guid) {
		// search customer by guid
		Customer customer = customerDao.findByGuid(guid);
		if (customer == null) {
			customer = getSynchronizedCustomerForGuid(guid);
		} else {
			// getUserById already returns null for unknown or unparsable ids, so only
			// communication errors need swallowing here.
			User user = safeGetUserByGuid(guid);
			if (user == null) {
				// check if customer exists by lookupKey
				user = getUserByLookupKey(customer.getLookupKey());
				if (user != null) {
					updateCustomerWithUserData(customer, user);
				}
				throw new EntityNotFoundException("Customer guid [%s] is invalid",
					ErrorMessageKey.INVALID_CUSTOMER_GUID, guid);
			} else {
				// Same reconciliation as getCustomerByLookupKey, with the record re-read by guid
				// after a reassignment.
				if (idMatches(user, customer)) {
					maybeUpdateCustomerName(customer, user);
				} else {
					updateCustomerByIdAndLookupKey(customer, user);
					customer = customerDao.findByGuid(guid);
				}
			}
		}
		return customer;
	}

	@Override
	public void ping() {
		// Waits at most five seconds; a false result is turned into an exception so that callers
		// only have to handle failure.
		if (!sosFacade.ping(5L, TimeUnit.SECONDS)) {
			throw new UserManagementException("User management is offline or in error");
		}
	}

	/**
	 * Both facade calls use the authenticated username. An exception from getUserByLookupKey goes
	 * to the calling method's catch clauses.
	 */
	private UserWithGroups userForAuthenticationResult(AuthenticationResult authenticationResult) {
		return new SOSUserManagement.UserWrapper(getUserByLookupKey(authenticationResult.getUsername()),
				transformGroups(sosFacade.getUserGroupsByLogin(authenticationResult.getUsername())));
	}

	private Collection<String> transformGroups(Set<UserGroup> groups) {
		// Membership uses Set.contains, so a role is added only when the configured value equals
		// one of the Long identifiers. A user can get several roles, and no matching group gives
		// an empty collection.
		Set<Long> groupIds = groups.stream().map(group -> group.getObjectIdentifier()).collect(Collectors.toSet());
		Set<String> result = new HashSet<>();

		if (groupIds.contains(configuration
				.getProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_CASH_DESK_OPERATOR_GROUP_ID))) {
			result.add(ROLE_CASHDESK_OPERATOR);
		}

		if (groupIds
				.contains(configuration.getProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_ADMIN_GROUP_ID))) {
			result.add(ROLE_ADMIN);
		}

		if (groupIds.contains(configuration.getProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_USER_GROUP_ID))) {
			result.add(ROLE_USER);
		}
		return result;
	}

	/**
	 * Presents a facade UserInfo as a User. The id is the decimal string of the numeric user id,
	 * and equality and hashing use only that id.
	 */
	private static class UserInfoWrapper extends User {
		private UserInfo delegate;

		public UserInfoWrapper(UserInfo userInfo) {
			delegate = userInfo;
		}

		@Override
		public String getId() {
			return Long.toString(delegate.getUserId());
		}

		@Override
		public String getLookupKey() {
			return delegate.getUsername();
		}

		@Override
		public String getDisplayName() {
			return delegate.getDisplayName();
		}

		@Override
		public String getEmail() {
			return delegate.getEmail();
		}

		@Override
		public String getCostCenterId() {
			// Both cost-center getters read from the delegate's cost center object on every call.
			return Long.toString(delegate.getCostCenter().getCostCenterId());
		}

		@Override
		public String getCostCenterName() {
			return delegate.getCostCenter().getName();
		}

		@Override
		public int hashCode() {
			return getId().hashCode();
		}

		@Override
		public boolean equals(Object object) {
			// Matches any User with the same id string, so a UserInfoWrapper and a UserWrapper for
			// the same user compare equal.
			if (object != null && object instanceof User) {
				return getId().equals(((User) object).getId());
			}
			return false;
		}
	}

	/**
	 * Pairs a User with the role names from transformGroups. The groups collection is returned as
	 * it was passed in.
	 */
	private static class UserWrapper extends UserWithGroups {

		private User delegate;
		private Collection<String> groups;

		public UserWrapper(User user, Collection<String> groups) {
			delegate = user;
			this.groups = groups;
		}

		@Override
		public String getId() {
			return delegate.getId();
		}

		@Override
		public String getLookupKey() {
			return delegate.getLookupKey();
		}

		@Override
		public String getDisplayName() {
			return delegate.getDisplayName();
		}

		@Override
		public String getEmail() {
			return delegate.getEmail();
		}

		@Override
		public String getCostCenterId() {
			return delegate.getCostCenterId();
		}

		@Override
		public String getCostCenterName() {
			return delegate.getCostCenterName();
		}

		@Override
		public Collection<String> getGroups() {
			return groups;
		}

		@Override
		public int hashCode() {
			return getId().hashCode();
		}

		@Override
		public boolean equals(Object object) {
			if (object != null && object instanceof User) {
				return getId().equals(((User) object).getId());
			}
			return false;
		}
	}

	/**
	 * "assign-new-card-enabled" equal to "true" enables LOGIN and "puk-enabled" equal to "true"
	 * enables CAC. Other keys and values are ignored. With both set to true the array holds two
	 * methods, in HashSet order.
	 */
	private CardRegistrationMethod[] getCardRegistrationMethods() {
		Set<CardRegistrationMethod> methods = new HashSet<>();
		Set<ConfigurationItem> config = sosFacade.getPaymentSystemConfiguration();
		for (ConfigurationItem item : config) {
			if ("assign-new-card-enabled".equals(item.getKey())) {
				logger.debug("assign-new-card-enabled={}", item.getValue());
				if ("true".equals(item.getValue())) {
					methods.add(CardRegistrationMethod.LOGIN);
				}
			} else if ("puk-enabled".equals(item.getKey())) {
				logger.debug("puk-enabled={}", item.getValue());
				if ("true".equals(item.getValue())) {
					methods.add(CardRegistrationMethod.CAC);
				}
			}
		}

		return methods.toArray(new CardRegistrationMethod[0]);
	}

	/**
	 * Runs when a lookup key resolves to a user whose id differs from the record's guid. It first
	 * refreshes the stale record from its own guid, removing it if that user is gone. Only then
	 * does it give the key to the record whose guid equals the user's id, so the old record drops
	 * the key before the other record takes it.
	 */
	private void updateCustomerByIdAndLookupKey(Customer customer, User user) {
		// try to find out by id
		User refreshedUser = getUserById(customer.getGuid());
		if (refreshedUser == null) {
			customer.remove();
			customerDao.update(customer);
		} else {
			updateCustomerWithUserData(customer, refreshedUser);
		}

		// That user must already have a local record; the key is never used to create one, so a
		// missing record is an error.
		Customer customerByGuid = customerDao.findByGuid(user.getId());
		if (customerByGuid == null) {
			throw new EntityNotFoundException(
				"Problem during user data synchronization. User with username [%s] from SafeQ does not have Money Account",
				ErrorMessageKey.INVALID_CUSTOMER_LOOKUP_KEY, user.getLookupKey());
		}
		updateCustomerWithUserData(customerByGuid, user);
	}

	/**
	 * A user whose lookup key and display name are both blank (e.g. "" and " ") is treated as
	 * deleted: the record is removed and its payment mapping is dropped. Both branches save the
	 * record.
	 */
	private void updateCustomerWithUserData(Customer customer, User user) {
		if (StringUtils.isBlank(user.getLookupKey()) && StringUtils.isBlank(user.getDisplayName())) {
			customer.remove();
			removePaymentUserToEntitlementMapping(customer.getGuid());
		} else {
			customer.changeLookupKey(user.getLookupKey());
			customer.rename(user.getDisplayName());
		}
		customerDao.update(customer);
	}

	private void removePaymentUserToEntitlementMapping(String customerGuid) {
		Entitlement entitlement = customerAdministrationService.getEntitlementByCustomerGuid(customerGuid);
		// A customer with no entitlement, or with an entitlement that is not PAYMENT, keeps its
		// mapping.
		if (entitlement != null && entitlement.getType() == EntitlementType.PAYMENT) { // only payment entitlement mappings are removed
			customerAdministrationService.removeUserToEntitlementMapping(customerGuid);
		}
	}

	private void maybeUpdateCustomerName(Customer customer, User user) {
		// StringUtils.equals treats two nulls as equal, so a record whose name and the user's
		// display name are both null is not saved again.
		if (!StringUtils.equals(customer.getName(), user.getDisplayName())) {
			customer.rename(user.getDisplayName());
			customerDao.update(customer);
		}
	}

	private boolean idMatches(User user, Customer customer) {
		// The ids are compared as exact strings, so the stored guid must be in the same decimal
		// form that UserInfoWrapper produces.
		return customer.getGuid().equals(user.getId());
	}

	/**
	 * Used when no local record has this lookup key: the user is resolved remotely, then the
	 * record is found by that user's id. It fails through Validate when no user is found, and with
	 * an exception when the user has no record.
	 */
	private Customer getSynchronizedCustomerForLookupKey(String lookupKey) {
		// search in user mgt
		User user = safeGetUserByLookupKey(lookupKey);
		Validate.notNull(user,
			ErrorMessageKey.INVALID_CUSTOMER_LOOKUP_KEY, "Customer for lookup key [%s] not found",
			lookupKey);

		// search customer for user id
		Customer customer = customerDao.findByGuid(user.getId());
		if (customer == null) {
			throw new EntityNotFoundException("Customer lookupKey [%s] is invalid",
				ErrorMessageKey.INVALID_CUSTOMER_LOOKUP_KEY, user.getLookupKey());
		}
		updateCustomerWithUserData(customer, user);
		return customer;
	}

	/**
	 * The guid counterpart of getSynchronizedCustomerForLookupKey. It finds the local record by
	 * the resolved user's id rather than by the guid that was passed in.
	 */
	private Customer getSynchronizedCustomerForGuid(String guid) {
		// search in user mgt
		User user = safeGetUserByGuid(guid);
		Validate
			.notNull(user, ErrorMessageKey.INVALID_CUSTOMER_GUID, "Customer for guid [%s] not found",
				guid);

		// search customer for user id
		Customer customer = customerDao.findByGuid(user.getId());
		if (customer == null) {
			throw new EntityNotFoundException("Customer guid [%s] is invalid",
				ErrorMessageKey.INVALID_CUSTOMER_GUID, user.getId());
		}

		updateCustomerWithUserData(customer, user);
		return customer;
	}

	/**
	 * getUserByLookupKey already turns other exceptions into null, so this wrapper reports every
	 * failure as null.
	 */
	private User safeGetUserByLookupKey(String login) {
		try {
			return getUserByLookupKey(login);
		} catch (UserManagementCommunicationException | UserNotFoundException e) {
			return null;
		}
	}

	/**
	 * Only communication errors are caught, because getUserById already returns null when the user
	 * cannot be found.
	 */
	private User safeGetUserByGuid(String guid) {
		try {
			return getUserById(guid);
		} catch (UserManagementCommunicationException e) {
			return null;
		}
	}

	// region setters

	public void setSosFacade(SafeQOpenServicesFacade sosFacade) {
		this.sosFacade = sosFacade;
	}

	public void setConfiguration(ConfigurationService configuration) {
		this.configuration = configuration;
	}

	public void setCustomerDao(CustomerDao customerDao) {
		this.customerDao = customerDao;
	}

	public void setCustomerAdministrationService(CustomerAdministrationService customerAdministrationService) {
		this.customerAdministrationService = customerAdministrationService;
	}

	// endregion setters
}
