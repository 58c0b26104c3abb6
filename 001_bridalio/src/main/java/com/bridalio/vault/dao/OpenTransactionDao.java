/*
 * Declares lookups of open transactions and their reservations keyed by a merchant id plus
 * caller-supplied identifiers, and a date-ranged search returning a paged FilterResult.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;

import org.joda.time.DateTime;

public interface OpenTransactionDao extends BaseDao {

    OpenTransaction getOpenTransaction(Long merchantId, String providedId);

    Reservation getReservation(Long merchantId, String transactionId, String reservationId);

    FilterResult<OpenTransaction> findOpenTransactions(String customerGuid, Long merchantId,
            DateTime dateRangeFrom, DateTime dateRangeTo, BaseFilter filter);
}
