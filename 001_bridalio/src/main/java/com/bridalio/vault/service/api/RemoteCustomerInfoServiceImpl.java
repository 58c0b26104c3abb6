/*
 * Builds a customer's account picture for one merchant account. It loads the customer by guid and
 * the merchant by id, and fails fast if either is missing. It then combines the merchant's virtual
 * balance, the next fire time of a matching periodic recharge, and the balances from
 * CustomerBalanceInfoService into a CustomerInfo. The class is transactional, so each call's
 * lookups share one transaction.
 */
package com.bridalio.vault.service.api;

import com.bridalio.vault.api.CustomerInfo;
import com.bridalio.vault.api.CustomerInfoService;
import com.bridalio.vault.api.CustomerNotFoundException;
import com.bridalio.vault.api.MerchantNotFoundException;
import com.bridalio.vault.api.RequestProcessingException;
import com.bridalio.vault.api.UserNotRegisteredException;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.domain.BalanceInfo;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.service.paymentsystem.CustomerBalanceInfoService;
import com.bridalio.vault.service.scheduling.TriggerUtil;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Optional;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings({"SpringJavaInjectionPointsAutowiringInspection", "SpringJavaAutowiredMembersInspection"})
@Service
@Transactional
public class RemoteCustomerInfoServiceImpl implements CustomerInfoService {

	@Autowired
	private CustomerBalanceInfoService customerBalanceInfoService;
	@Autowired
	private CustomerDao customerDao;

	@Override
	public CustomerInfo getCustomerInfo(String customerGuid, Long merchantAccountId, Metadata metadata)
   			throws MerchantNotFoundException,
   			CustomerNotFoundException,
   			RequestProcessingException {
		Customer customer = customerDao.findByGuid(customerGuid);
		if (customer == null) {
			throw new CustomerNotFoundException(String.format("Customer for guid [%s] not found", customerGuid));
		}
		ApiUser merchantAccount = customerDao.getMerchantAccount(merchantAccountId);
		if (merchantAccount == null) {
			throw new MerchantNotFoundException(String.format("Merchant for id [%d] not found", merchantAccountId));
		}
		// The virtual account is looked up by merchant id. When the customer has none for this
		// merchant, the virtual balance passed into the result is null rather than zero.
		VirtualMoneyAccount virtualAccount = customer.getVirtualAccountFor(merchantAccountId);
		BigDecimal virtualBalance = (virtualAccount == null) ? null : virtualAccount.getBalance();
		// Only the first recharge whose merchant id matches is used. With no match the Optional
		// stays empty, and the next recharge time in the result is null.
		Optional<DateTime> nextRechargeFireTime = customer.getPeriodicRecharges()
				.stream()
				.filter(recharge -> merchantAccountId.equals(recharge.getMerchant().getId()))
				.findFirst()
				.map(this::getNextFireTime);


		// The balance lookup runs after both existence checks, so a missing customer or merchant
		// is reported before the balance service is called.
		BalanceInfo balanceInfo = getBalanceInfo(customer, merchantAccount, metadata);

		return new CustomerInfo(
				customer.getGuid(),
				CustomerInfo.CustomerState.valueOf(customer.getState().name()),
                balanceInfo.getAvailableBalance(),
                balanceInfo.getPersonalBalance(),
				customer.getPersonalMoneyAccount().getMinimumBalance(),
				virtualBalance,
				customer.getDebts(),
				nextRechargeFireTime.orElse(null)
		);
	}

	private DateTime getNextFireTime(PeriodicRecharge recharge) {
		return TriggerUtil.getNextFireTime(
				recharge.getPeriod(),
				recharge.getStartDate()
		);
	}

	// UserNotRegisteredException is rethrown unchanged so callers can tell it apart. Any other
	// exception becomes a RequestProcessingException built only from the original message.
	private BalanceInfo getBalanceInfo(Customer customer,ApiUser merchantAccount, Metadata metadata){
		try {
			return customerBalanceInfoService.getBalanceInfo(customer, merchantAccount, metadata);
		} catch (UserNotRegisteredException e) {
			throw e;
		} catch (Exception e){
			throw new RequestProcessingException(e.getMessage());
		}
	}
}
