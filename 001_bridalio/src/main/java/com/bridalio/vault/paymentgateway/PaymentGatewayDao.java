/*
 * Reads payment gateways, open deposits, merchant accounts and customers through the Hibernate
 * session that AbstractDao supplies. The two filter methods build their restrictions in private
 * criteria helpers and return a FilterResult holding the total count, the filtered rows and the
 * filter. The write-locked lookups take pessimistic row locks, so they only make sense inside a
 * transaction that lasts as long as the caller needs the lock.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;

class PaymentGatewayDao extends AbstractDao {

  FilterResult<PaymentGateway> getActivePaymentGateways(BaseFilter filter) {
    // The criteria is built twice because count and results each receive their own instance,
    // though both apply the same state restriction.
    return new FilterResult<>(count(activePaymentGatewayCriteria()), results(activePaymentGatewayCriteria(), filter), filter);
  }

  List<PaymentGateway> getEnabledPaymentGateways() {
    return getSession().createQuery("from PaymentGateway where state = :state order by name")
        .setParameter("state", PaymentGatewayState.ENABLED)
        .list();
  }

  int getEnabledPaymentGatewayCount() {
    // HQL count(*) returns a Long, which is narrowed to int here.
    return ((Long) getSession().createQuery("select count(*) from PaymentGateway where state = :state")
        .setParameter("state", PaymentGatewayState.ENABLED)
        .uniqueResult()).intValue();
  }

  PaymentGateway getPaymentGateway(Long paymentGatewayId) {
    return (PaymentGateway) getSession().get(PaymentGateway.class, paymentGatewayId);
  }

  PaymentGateway getWriteLockedPaymentGateway(long paymentGatewayId) {
    // PESSIMISTIC_WRITE normally becomes a SELECT ... FOR UPDATE, so the lock is held until the
    // surrounding transaction ends and other lockers wait.
    return (PaymentGateway) getSession().get(PaymentGateway.class, paymentGatewayId, new LockOptions(LockMode.PESSIMISTIC_WRITE));
  }

  List<OpenDeposit> getPendingDepositsCreatedBefore(DateTime pointInTime) {
    // Only PENDING deposits match, and the comparison is strict: a deposit created exactly at
    // pointInTime is excluded.
    return getSession().createQuery("from OpenDeposit where state = :state and createdDate < :pointInTime")
        .setParameter("state", PaymentState.PENDING)
        .setTimestamp("pointInTime", pointInTime.toDate())
        .list();
  }

  List<OpenDeposit> getDepositsCreatedBefore(DateTime pointInTime) {
    // Unlike the method above, this one ignores state and returns deposits in every state.
    return getSession().createQuery("from OpenDeposit where createdDate < :pointInTime")
        .setTimestamp("pointInTime", pointInTime.toDate())
        .list();
  }

  List<OpenDeposit> getPendingCreatedDeposits(Long accountId) {
    Criteria criteria = getSession().createCriteria(OpenDeposit.class);
    criteria.add(Restrictions.in("state", new PaymentState[]{PaymentState.PENDING, PaymentState.NEW}));
    // The sub-criteria joins the moneyAccount association, and idEq matches that account's id.
    criteria.createCriteria("moneyAccount").add(Restrictions.idEq(accountId));
    return criteria.list();
  }

  OpenDeposit getOpenDeposit(String depositId) {
    // uniqueResult returns null when no row matches and throws when more than one does.
    return (OpenDeposit) getSession().createQuery("from OpenDeposit where depositId = :depositId")
        .setParameter("depositId", depositId)
        .uniqueResult();
  }

  OpenDeposit getWriteLockedOpenDeposit(String depositId) {
    return (OpenDeposit) getSession().createQuery("from OpenDeposit where depositId = :depositId")
        .setParameter("depositId", depositId)
        .setLockOptions(new LockOptions(LockMode.PESSIMISTIC_WRITE))
        .uniqueResult();
  }

  FilterResult<OpenDeposit> filterCreatedAndPendingDeposits(String accountName, Long paymentGatewayId, String depositId, String transactionId, BaseFilter filter) {
    return new FilterResult<>(count(depositFilterCriteria(accountName, paymentGatewayId, depositId, transactionId)), results(depositFilterCriteria(accountName, paymentGatewayId, depositId, transactionId), filter), filter);
  }

  ApiUser getMerchantAccount(long accountId) {
    return (ApiUser) getSession().get(ApiUser.class, accountId);
  }

  Customer findCustomerByGuid(String customerGuid) {
    // Only rows whose deleted column equals -1 are returned.
    return (Customer) getSession().createQuery("from Customer where guid = :guid and deleted = -1")
        .setString("guid", customerGuid)
        .uniqueResult();
  }

  private Criteria depositFilterCriteria(String accountName, Long paymentGatewayId, String depositId, String transactionId) {
    Criteria criteria = getSession().createCriteria(OpenDeposit.class);
    // This is the same PENDING/NEW restriction as getPendingCreatedDeposits. Each optional filter
    // below is ANDed onto it, and a null or blank argument is skipped.
    criteria.add(Restrictions.in("state", new PaymentState[]{PaymentState.PENDING, PaymentState.NEW}));
    if (StringUtils.isNotBlank(accountName)) {
      // MatchMode.ANYWHERE wraps the value as %value%, so "ann" matches an account named "Joanna".
      criteria.createCriteria("moneyAccount").add(Restrictions.like("name", accountName, MatchMode.ANYWHERE));
    }
    if (paymentGatewayId != null) {
      // A null gateway id leaves deposits from all gateways in the result.
      criteria.createCriteria("paymentGateway").add(Restrictions.idEq(paymentGatewayId));
    }
    if (StringUtils.isNotBlank(depositId)) {
      criteria.add(Restrictions.like("depositId", depositId, MatchMode.ANYWHERE));
    }
    if (StringUtils.isNotBlank(transactionId)) {
      criteria.add(Restrictions
          .like("transactionId", transactionId, MatchMode.ANYWHERE));
    }
    return criteria;
  }

  private Criteria activePaymentGatewayCriteria() {
    Criteria criteria = getSession().createCriteria(PaymentGateway.class);
    // Every state except REMOVED counts as active, so disabled gateways are included here but not
    // in getEnabledPaymentGateways.
    criteria.add(Restrictions.ne("state", PaymentGatewayState.REMOVED));
    return criteria;
  }
}
