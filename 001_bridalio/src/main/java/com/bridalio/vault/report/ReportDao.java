/*
 * Reads customer money-account audit events for reports, plus single customer and API-user
 * lookups. Transaction history goes through Hibernate Criteria, counted and fetched from two
 * separately built criteria. The partial event export goes through HQL instead: a WHERE suffix is
 * assembled from whichever filters are non-null, then the matching named parameters are bound, and
 * rows are projected into flat beans read through a scroll. Both paths share the same half-open
 * date range, with the start inclusive and the end exclusive.
 */
package com.bridalio.vault.report;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.PartialCustomerMoneyAccountEvent;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.ScrollableResults;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
class ReportDao extends AbstractDao {

    FilterResult<CustomerMoneyAccountEvent> filterTransactionHistory(
            Long customerId,
            Long merchantId,
            DateTime fromDate,
            DateTime toDate,
            List<CustomerMoneyAccountEventType> types,
            BaseFilter filter
    ) {
        // The criteria is built twice because setResultTransformer changes the instance it is
        // called on. Separate builds keep the distinct-root transformer used for the results away
        // from the criteria passed to count.
        return new FilterResult<>(
                count(moneyAccountEventCriteria(customerId, merchantId, fromDate, toDate, types)),
                results(moneyAccountEventCriteria(customerId, merchantId, fromDate, toDate, types)
                                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY),
                        filter),
                filter
        );
    }

    Scroll<PartialCustomerMoneyAccountEvent> partialMoneyAccountEvents(Long customerId, Long merchantId,
                                                                       DateTime from, DateTime to,
                                                                       List<CustomerMoneyAccountEventType> operationTypes) {
        String extendedCondition = getExtendedCondition(customerId, merchantId, from, to, operationTypes);
        // The inner join on customer drops events that have no customer. The left joins keep
        // events whose merchant, cash desk, voucher, gateway, transaction or spm is null, and
        // those columns come back as null. Every alias must match a property of
        // PartialCustomerMoneyAccountEvent for aliasToBean, so e.tax is exposed as vat. The 1=1
        // predicate lets each appended clause start with "and".
        Query query = getSession()
                .createQuery("select " +
                        "e.id as id, " +
                        "e.date as date, " +
                        "e.type as type, " +
                        "e.balanceChange as balanceChange, " +
                        "e.finalPersonalBalance as finalPersonalBalance, " +
                        "e.finalVirtualBalance as finalVirtualBalance, " +
                        "e.tax as vat, " +
                        "e.description as description, " +
                        "e.transactionId as transactionId, " +
                        "customer.lookupKey as customerLookupKey, " +
                        "spm.name as spmName, " +
                        "merchant.name as merchantName, " +
                        "cashDesk.name as cashDeskName, " +
                        "voucher.code as voucherCode, " +
                        "gateway.name as paymentGatewayName, " +
                        "transaction.transactionId as connectedTransactionId " +
                        "from AuditEvent e " +
                        "join e.customer customer " +
                                "left join e.merchantAccount merchant " +
                                "left join e.cashDesk cashDesk " +
                                "left join e.voucher voucher " +
                                "left join e.paymentGateway gateway " +
                                "left join e.transaction transaction " +
                                "left join e.rechargingSession.userSession.spm spm " +
                        "where 1=1 " + extendedCondition);
        // Must run after the query is built from the same arguments, because every named parameter
        // in the suffix has to be bound before the scroll executes.
        setPartialMoneyAccountEventsParameters(query, customerId, merchantId, from, to, operationTypes);
        ScrollableResults scroll = query
                .setResultTransformer(Transformers.aliasToBean(PartialCustomerMoneyAccountEvent.class))
                .scroll();
        return new Scroll<>(scroll);
    }

    Customer findCustomerByLookupKey(String lookupKey) {
        // uniqueResult returns null when no row matches and throws when more than one matches.
        return (Customer) getSession()
                .createQuery("from Customer where lookupKey = :lookupKey and deleted = -1")
                .setString("lookupKey", lookupKey)
                .uniqueResult();
    }

    ApiUser findApiUserByName(String apiUserName) {
        return (ApiUser) getSession()
                .createQuery("from ApiUser where name = :apiUserName and deleted = -1")
                .setString("apiUserName", apiUserName)
                .uniqueResult();
    }

    /**
     * Null arguments add no restriction. A null or empty types list still restricts type to every
     * CustomerMoneyAccountEventType value, so events of no listed type are never returned.
     */
    private Criteria moneyAccountEventCriteria(
            Long customerId, Long merchantId, DateTime fromDate, DateTime toDate,
            List<CustomerMoneyAccountEventType> types
    ) {
        Criteria criteria = getSession().createCriteria(AuditEvent.class);
        if (customerId != null) {
            criteria.add(Restrictions.eq("customer.id", customerId));
        }
        if (merchantId != null) {
            criteria.add(Restrictions.eq("merchantAccount.id", merchantId));
        }
        if (fromDate != null) {
            // The range is half-open: from 00:00 on one day to 00:00 on the next yields exactly
            // that day, with no overlap between consecutive ranges.
            criteria.add(Restrictions.ge("date", fromDate));
        }
        if (toDate != null) {
            criteria.add(Restrictions.lt("date", toDate));
        }

        if (CollectionUtils.isEmpty(types)) {
            criteria.add(Restrictions.in("type", CustomerMoneyAccountEventType.values()));
        } else {
            criteria.add(Restrictions.in("type", types));
        }
        return criteria;
    }

    /**
     * Each clause is appended only for a non-null argument. An empty operationTypes list adds no
     * type clause at all, so unlike moneyAccountEventCriteria this path then returns events of any
     * type. A merchant filter compares against the left-joined merchant, which excludes events
     * without one.
     */
    private String getExtendedCondition(Long customerId, Long merchantId, DateTime from, DateTime to,
                                        List<CustomerMoneyAccountEventType> operationTypes) {
        StringBuilder extendedCondition = new StringBuilder();

        if (customerId != null) {
            extendedCondition.append("and customer.id = :customerId ");
        }

        if (merchantId != null) {
            extendedCondition.append("and merchant.id = :merchantId ");
        }

        if (from != null) {
            extendedCondition.append("and e.date >= :fromDate ");
        }

        if (to != null) {
            extendedCondition.append("and e.date < :toDate ");
        }

        if (operationTypes != null && !operationTypes.isEmpty()) {
            extendedCondition.append("and e.type in (:types) ");
        }

        return extendedCondition.toString();
    }

    /**
     * The conditions here must mirror getExtendedCondition one for one. Hibernate rejects a
     * parameter that is bound but absent from the query, and fails on one that is present but
     * unbound. setParameterList expands the list into the in (:types) clause.
     */
    private void setPartialMoneyAccountEventsParameters(Query query, Long customerId, Long merchantId, DateTime from,
                                                        DateTime to, List<CustomerMoneyAccountEventType> operationTypes) {

        if (customerId != null) {
            query.setParameter("customerId", customerId);
        }

        if (merchantId != null) {
            query.setParameter("merchantId", merchantId);
        }

        if (from != null) {
            query.setParameter("fromDate", from);
        }

        if (to != null) {
            query.setParameter("toDate", to);
        }

        if (operationTypes != null && !operationTypes.isEmpty()) {
            query.setParameterList("types", operationTypes);
        }
    }

}
