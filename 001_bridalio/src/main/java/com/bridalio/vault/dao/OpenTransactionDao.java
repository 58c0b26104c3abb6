package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;

import org.joda.time.DateTime;

public interface OpenTransactionDao extends BaseDao {

    OpenTransaction getOpenTransaction(Long accountId, String providedId);

    Reservation getReservation(Long accountId, String providedId, String merchantId);

    FilterResult<OpenTransaction> findOpenTransactions(String accountNameQuery, Long merchantId,
            DateTime dateRangeFrom, DateTime dateRangeTo, BaseFilter filter);
}
