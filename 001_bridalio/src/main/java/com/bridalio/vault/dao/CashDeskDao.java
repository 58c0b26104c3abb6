/*
 * Declares data access for cash desks, their operators and closures, plus a filtered query over
 * unclosed cash desk events. Single lookups take a long id, and batch getters take a Collection of
 * ids. Closure listings are either filtered into a FilterResult or paged by explicit page size and
 * page number, and count methods give the totals for the paged lists.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEventType;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface CashDeskDao extends BaseDao {

    CashDesk getCashDesk(long id);
    FilterResult<CashDesk> getActiveCashDesks(BaseFilter filter);
    /**
     * Cash desk must be W locked
     */
    CashDesk getWriteLockedCashDesk(long id);
    List<CashDesk> getCashDesks(Collection<Long> ids);

    CashDeskOperator getCashDeskOperator(long id);
    /**
     * Operator must be W locked
     */
    CashDeskOperator getWriteLockedCashDeskOperator(long id);
    List<CashDeskOperator> getOperators(Collection<Long> ids);
    List<Long> getCashDeskOperatorIds(Long cashDeskId);

    CashDeskClosure getCashDeskClosure(long id);
    FilterResult<CashDeskClosure> getCashDeskClosures(Long cashDeskId, Long operatorId, DateTime from, DateTime to, BaseFilter baseFilter);
    /**
     * Page size and page are boxed Integers here but primitive ints in getOperatorClosures.
     * getClosureCount and getOperatorClosureCount return the totals that go with these two lists.
     */
    List<CashDeskClosure> getClosures(final Integer pageSize, final Integer page);
    List<CashDeskClosure> getOperatorClosures(final CashDeskOperator operator, final int pageSize, final int page);
    Long getClosureCount();
    Long getOperatorClosureCount(final CashDeskOperator operator);
    CashDeskClosure getPreviousClosureFor(CashDesk cashDesk);

    List<CashDeskOperator> getCashDeskOperators();
    List<CashDeskOperator> getAssignedOperators(final long cashDeskId);

	FilterResult<CashDesk> getAssignedCashDesks(final CashDeskOperator operator, final BaseFilter filter);

    CashDeskOperator getCashDeskOperatorByExternalId(String externalId);

    List<CashDesk> getMerchantCashDesks(final Long merchantId);

    /**
     * typeFilter limits results to the listed CashDeskEventType values within the cash desk id and
     * time window, and BaseFilter shapes the FilterResult.
     */
    FilterResult<CashDeskEvent> getUnclosedEvents(Long cashDeskId, DateTime from, DateTime to, List<CashDeskEventType> typeFilter, BaseFilter filter);

    ApiUser getMerchantAccount(long merchantAccountId);
}
