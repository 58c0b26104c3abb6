/*
 * Runs the Hibernate queries behind voucher handling: checking which codes are free, deleting,
 * filtering, looking up and bulk-expiring vouchers, plus lookups of the customer, cash desk and
 * operator a redemption needs. Most methods open a query or Criteria on the current session and
 * return its result directly. Paged filtering builds the same restriction set twice, once for the
 * total count and once for the page of rows. Bulk update and delete statements act in the database
 * without loading entities.
 */
package com.bridalio.vault.voucher;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
class VoucherDao extends AbstractDao {

	/**
	 * Returns the codes from the given list that no stored voucher already uses, e.g. codes [A, B,
	 * C] with B stored gives [A, C].
	 */
	Collection<String> getUnusedSubsetOfCodes(List<String> codes) {
		List<String> usedCodes = getSession().createQuery("select code from Voucher where code in (:list)")
				.setParameterList("list", codes)
				.list();

		// CollectionUtils.subtract removes one occurrence per used code, so a code given twice and
		// stored once still appears once in the result.
		return CollectionUtils.subtract(codes, usedCodes);
	}

	void deleteVouchers(List<Long> ids) {
		// Redeemed vouchers are left in place; their ids are ignored without error, and the state
		// is matched by the enum name as a string.
		getSession().createQuery("delete Voucher where state != :redeemedState and id in (:list)")
				.setString("redeemedState", VoucherState.REDEEMED.name())
				.setParameterList("list", ids)
				.executeUpdate();
	}

	FilterResult<Voucher> filterVouchers(String code, BigDecimal amount, Operator operator, VoucherState state, DateTime expirationFromDate, DateTime expirationToDate, BaseFilter filter) {
		// Each call gets its own Criteria built from the same arguments, so the count and the page
		// see identical restrictions without sharing one Criteria object.
		int voucherCount = count(getVoucherBaseCriteria(code, amount, operator, state, expirationFromDate, expirationToDate));
		List<Voucher> vouchers = results(getVoucherBaseCriteria(code, amount, operator, state, expirationFromDate, expirationToDate), filter);
		return new FilterResult<>(voucherCount, vouchers, filter);
	}

	Voucher findByCode(String voucherCode) {
		// uniqueResult gives null when no voucher has the code and throws if more than one does.
		return (Voucher) getSession().createQuery("from Voucher where code = :code")
				.setString("code", voucherCode)
				.uniqueResult();
	}

	void expireVouchers() {
		// Only NEW vouchers whose expiration date is already past are moved to EXPIRED; one "now"
		// value drives both the comparison and lastUpdate, so the expired rows are then found by
		// findVouchersUpdatedSince.
		getSession().createQuery("update Voucher set state = :expiredState, lastUpdate = :now where expirationDate < :now and state = :newState")
				.setParameter("expiredState", VoucherState.EXPIRED)
				.setParameter("newState", VoucherState.NEW)
				.setParameter("now", DateUtil.nowUtc())
				.executeUpdate();
	}

	List<Voucher> findVouchers(List<Long> voucherIds) {
		Criteria criteria = getSession().createCriteria(Voucher.class);
		criteria.add(Restrictions.in("id", voucherIds));
		return criteria.list();
	}
	/**
	 * The lower bound is inclusive, so a voucher updated exactly at "from" is returned.
	 */
	List<Voucher> findVouchersUpdatedSince(DateTime from) {
		Criteria criteria = getSession().createCriteria(Voucher.class);
		criteria.add(Restrictions.ge("lastUpdate", from));
		return criteria.list();
	}

	List<Voucher> findNewVouchersSince(DateTime from) {
		Criteria criteria = getSession().createCriteria(Voucher.class);
		criteria.add(Restrictions.ge("lastUpdate", from));
		criteria.add(Restrictions.eq("state", VoucherState.NEW));
		return criteria.list();
	}


	List<Voucher> findAllNewVouchers(List<Long> ids) {
		Criteria criteria = getSession().createCriteria(Voucher.class);
		criteria.add(Restrictions.in("id", ids));
		criteria.add(Restrictions.eq("state", VoucherState.NEW));
		return criteria.list();
	}

	Customer findCustomerByGuid(String customerGuid) {
		return (Customer) getSession().createQuery("from Customer where guid = :guid and deleted = -1")
				.setString("guid", customerGuid)
				.uniqueResult();
	}

	Customer findCustomerById(Long customerId) {
		return (Customer) getSession().get(Customer.class, customerId);
	}

	CashDesk findCashDeskById(Long cashDeskId) {
		return (CashDesk) getSession().get(CashDesk.class, cashDeskId);
	}

	CashDeskOperator findCashDeskOperatorByExternalId(String operatorExternalId) {
		return (CashDeskOperator) getSession().createQuery("from CashDeskOperator where externalId = :externalId")
				.setString("externalId", operatorExternalId)
				.uniqueResult();
	}

	private Criteria getVoucherBaseCriteria(String code, BigDecimal amount, Operator operator, VoucherState state, DateTime expirationFromDate, DateTime expirationToDate) {
		Criteria criteria = getSession().createCriteria(Voucher.class);
		if(StringUtils.isNotBlank(code)) {
			// ilike with no wildcards added matches the whole code case-insensitively; a % or _
			// typed in the code acts as a wildcard.
			criteria.add(Restrictions.ilike("code", code));
		}
		// The amount filter applies only when both the amount and the comparison operator are
		// given; either one alone is ignored.
		if (amount != null && operator != null) {
			switch (operator) {
				case EQUALS:
					criteria.add(Restrictions.eq("amount", amount));
					break;
				case GREATER_THAN:
					criteria.add(Restrictions.gt("amount", amount));
					break;
				case LESS_THAN:
					criteria.add(Restrictions.lt("amount", amount));
					break;
				default:
					throw new IllegalArgumentException("Unknown operator: " + operator);
			}
		}
		if (state != null) {
			criteria.add(Restrictions.eq("state", state));
		}
		if (expirationFromDate != null) {
			criteria.add(Restrictions.ge("expirationDate", expirationFromDate));
		}
		if (expirationToDate != null) {
			// The expiration range is half-open: from is inclusive, to is exclusive.
			criteria.add(Restrictions.lt("expirationDate", expirationToDate));
		}
		// REMOVED vouchers are always excluded, so filtering by state REMOVED returns nothing.
		criteria.add(Restrictions.ne("state", VoucherState.REMOVED));
		return criteria;
	}

}
