/*
 * Looks up open transactions and their reservations by merchant and by the transaction and
 * reservation ids the merchant supplied. Searches open transactions with optional filters and
 * returns a total count together with a page of matching rows. The search builds its Hibernate
 * Criteria in one helper, so the count and the page use the same conditions.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class DefaultOpenTransactionDao extends AbstractDao implements OpenTransactionDao {

    @Override
    public OpenTransaction getOpenTransaction(Long merchantId, String transactionId) {
        // uniqueResult returns null when nothing matches and throws if two rows share the same
        // transaction id and merchant.
        return (OpenTransaction)getSession()
                .createQuery("from OpenTransaction where providedId = :transactionId and merchantAccount.id = :merchantId")
                .setString("transactionId", transactionId)
                .setLong("merchantId", merchantId).uniqueResult();
    }

    @Override
    public Reservation getReservation(Long merchantId, String transactionId, String reservationId) {
        // A reservation id alone is not enough to find a row: it must also belong to an open
        // transaction with this transaction id and this merchant.
        return (Reservation)getSession()
                .createQuery("from Reservation where providedId = :reservationId and " +
                        "openTransaction.providedId = :transactionId and openTransaction.merchantAccount.id = :merchantId")
                .setString("reservationId", reservationId)
                .setString("transactionId", transactionId)
                .setLong("merchantId", merchantId).uniqueResult();
    }

    @Override
    public FilterResult<OpenTransaction> findOpenTransactions(final String customerGuid, final Long merchantId, final DateTime fromDate, final DateTime toDate, final BaseFilter filter) {
        // The helper builds a new Criteria on each call, so the count and the result page each get
        // their own object and nothing set on one reaches the other.
        int count = count(filterOpenTransactionCriteria(customerGuid, merchantId, fromDate, toDate));
        List<OpenTransaction> results = results(filterOpenTransactionCriteria(customerGuid, merchantId, fromDate, toDate), filter);

        return new FilterResult<>(count, results, filter);
    }

    private Criteria filterOpenTransactionCriteria(final String customerGuid, final Long merchantId,
            final DateTime fromDate, final DateTime toDate) {
        Criteria criteria = getSession().createCriteria(OpenTransaction.class);
        if(fromDate!=null){
            // Both date bounds are inclusive, and a null bound leaves that side open.
            criteria.add(Restrictions.ge("createdDate", fromDate));
        }
        if(toDate!=null){
            criteria.add(Restrictions.le("createdDate", toDate));
        }
        if(StringUtils.isNotBlank(customerGuid)){
            // A substring match that ignores case, so "ab12" matches a guid of "XAB123"; a blank
            // or null guid adds no customer filter.
            criteria.createAlias("customer","customer").add(Restrictions.like("customer.guid", "%" + customerGuid + "%").ignoreCase());
        }
        if(merchantId!=null){
            criteria.add(Restrictions.eq("merchantAccount.id",merchantId));
        }
        // Collapses repeated root entities into one in the results, which the customer alias join
        // could otherwise return more than once.
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

        return criteria;
    }
}
