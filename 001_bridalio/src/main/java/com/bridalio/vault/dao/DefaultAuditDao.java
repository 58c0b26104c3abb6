/*
 * Reads audit records for customer money accounts, cash desks, reservations, refunds and balance
 * adjustments through the current Hibernate session, and writes one native row that marks a cash
 * desk event as unclosed. Single-record lookups mostly match an entity on a merchant account id
 * plus a transaction or request id and call uniqueResult, so they return null when nothing matches
 * and fail if several rows match. The filtered, summed and scrolled money account queries all
 * start from a shared criteria builder that keeps only events whose type is a customer money
 * account event type and applies a half-open date range. The refundable transaction and open
 * reservation queries use private helpers to build their criteria or HQL, so counts and result
 * pages apply the same filters.
 */
package com.bridalio.vault.dao;

import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.DEBT_REGISTRATION;
import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.DEBT_WRITE_OFF;
import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.INITIAL_IMPORT_DEBT;
import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.MONEY_TRANSFER;
import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.TRANSACTION_REFUND;
import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.TRANSACTION_SETTLEMENT;
import static java.math.BigDecimal.ZERO;
import static org.apache.commons.lang3.ObjectUtils.defaultIfNull;
import static org.hibernate.ScrollMode.FORWARD_ONLY;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.domain.audit.MoneyTransferEvent;
import com.bridalio.vault.domain.audit.ReservationCancellationEvent;
import com.bridalio.vault.domain.audit.TransactionCancellationEvent;
import com.bridalio.vault.domain.audit.TransactionRefundEvent;
import com.bridalio.vault.domain.audit.TransactionSettlementEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceDecreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceIncreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceResetEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskRefundEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;
import com.bridalio.vault.paymentgateway.PaymentGatewayDepositEvent;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.ScrollableResults;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class DefaultAuditDao extends AbstractDao implements AuditDao {

	@Override
	public ConcludedTransaction getConcludedTransaction(long transactionId) {
		// Uses the fully qualified entity name in HQL; a missing id yields null rather than an
		// exception.
		return (ConcludedTransaction) getSession().createQuery("from com.bridalio.vault.domain.audit.ConcludedTransaction where id = :id").setLong("id", transactionId).uniqueResult();
	}

	@Override
	public ConcludedTransaction getConcludedTransactionForMerchantIdAndTransactionId(final Long merchantAccountId, final String transactionId) {
		// A merchant account id must be non-null, because setLong unboxes the Long.
		return (ConcludedTransaction) getSession().createQuery("from com.bridalio.vault.domain.audit.ConcludedTransaction where merchantAccount.id = :merchantAccountId and transactionId = :transactionId")
				.setLong("merchantAccountId", merchantAccountId).setString("transactionId", transactionId).uniqueResult();
	}
	
	@Override
	public CashDeskDepositEvent getCashDeskDepositEvent(final long eventId) {
		// Session.get hits the database or session cache and returns null for an unknown id, so
		// callers must null-check.
		return (CashDeskDepositEvent) getSession().get(CashDeskDepositEvent.class, eventId);	
	}

	@Override
	public CashDeskWithdrawalEvent getCashDeskWithdrawalEvent(final long eventId) {
		return (CashDeskWithdrawalEvent) getSession().get(CashDeskWithdrawalEvent.class, eventId);
	}
	
	@Override
	public CashDeskRefundEvent getCashDeskRefundEvent(final long eventId) {
		return (CashDeskRefundEvent) getSession().get(CashDeskRefundEvent.class, eventId);
	}

	@Override
	public FilterResult<ConcludedTransaction> getRefundableTransactions(final long customerId, final ApiUser merchant, final DateTime from, final DateTime to, final String operation, final BaseFilter pagingFilter) {				
		// The criteria is built twice on purpose: the count helper sets a rowCount projection on
		// the Criteria it receives, which would turn the paged query into a count if the same
		// instance were reused. Both builds get identical arguments, so the total and the page
		// always describe the same filter.
		return new FilterResult<>(
			countOfRefundableTransactions(refundableTransactionsCriteria(customerId, merchant, from, to, operation)),
			super.results(refundableTransactionsCriteria(customerId, merchant, from, to, operation), pagingFilter),
			pagingFilter
		);
	}
	
	@Override
	public BigDecimal getSumOfBalanceChanges(final ConcludedTransaction event) {
		// Sums balanceChange over every refund event linked to the given concluded transaction.
		final Criteria criteria = getSession().createCriteria(TransactionRefundEvent.class);
		criteria.add(Restrictions.eq("transaction", event));
		criteria.setProjection(Projections.sum("balanceChange"));
	    // Returns null, not zero, when the transaction has no refunds, because SQL SUM over no
	    // rows is null; unlike the personal amount sums below, no default is applied here.
	    return (BigDecimal)criteria.uniqueResult();
	}
	
	@Override
	public TransactionRefundEvent loadTransactionRefundEvent(final long eventId) {
		// Session.load may hand back an uninitialised proxy without querying, so an unknown id
		// surfaces as an ObjectNotFoundException only when the proxy is first used.
		return (TransactionRefundEvent) getSession().load(TransactionRefundEvent.class, eventId);
	}
	
	@Override
	public CustomerMoneyAccountEvent getMoneyAccountTransactionEvent(final long moneyAccountId, final String transactionId) {
		// Queries the AuditEvent base entity but limits it to these six money account event types,
		// so other audit events sharing a transaction id are ignored; more than one match raises a
		// non-unique result exception.
		return (CustomerMoneyAccountEvent) getSession().createQuery("from AuditEvent where type in (:types) and moneyAccount.id = :moneyAccountId and transactionId = :transactionId")
				.setParameterList("types", new CustomerMoneyAccountEventType[] { DEBT_REGISTRATION, DEBT_WRITE_OFF, MONEY_TRANSFER, TRANSACTION_SETTLEMENT, TRANSACTION_REFUND, INITIAL_IMPORT_DEBT })
				.setLong("moneyAccountId", moneyAccountId)
				.setString("transactionId", transactionId)
				.uniqueResult();
	}
	
	@Override
	public List<MoneyReservationEvent> getMoneyReservationEvents(Long merchantAccountId, String transactionId) {
		// Returns every reservation event for the transaction, including cancelled ones; an empty
		// list means none exist.
		return getSession().createQuery("from MoneyReservationEvent where transactionId = :transactionId and merchantAccount.id = :merchantAccountId")
				.setString("transactionId", transactionId)
				.setLong("merchantAccountId", merchantAccountId)
				.list();
	}

	@Override
	public MoneyReservationEvent getNonCancelledMoneyReservationEvent(Long merchantAccountId, String transactionId,
			String reservationId) {
		// The correlated not-exists subquery drops any reservation that has a cancellation event
		// pointing at it through reservationEvent, so only a live reservation can be returned.
		return (MoneyReservationEvent) getSession().createQuery("select reservation from MoneyReservationEvent reservation where reservation.transactionId = :transactionId and reservation.reservationId = :reservationId "
												+ "and reservation.merchantAccount.id = :merchantAccountId and not exists (select 1 from ReservationCancellationEvent cancellation where cancellation.reservationEvent.id = reservation.id)") 
				.setString("transactionId", transactionId)
				.setString("reservationId", reservationId)
				.setLong("merchantAccountId", merchantAccountId)
				.uniqueResult();
	}

	@Override
	public TransactionSettlementEvent getTransactionSettlementEvent(final Long merchantAccountId,	final String transactionId) {
		return (TransactionSettlementEvent) getSession()
				.createQuery("from TransactionSettlementEvent where merchantAccount.id = :merchantAccountId and transactionId = :transactionId")
				.setLong("merchantAccountId", merchantAccountId).setString("transactionId", transactionId).uniqueResult();
	}

	@Override
	public TransactionCancellationEvent getTransactionCancellationEvent(final Long merchantAccountId, final String transactionId) {
		return (TransactionCancellationEvent) getSession()
				.createQuery("from TransactionCancellationEvent where merchantAccount.id = :merchantAccountId and transactionId = :transactionId")
				.setLong("merchantAccountId", merchantAccountId).setString("transactionId", transactionId).uniqueResult();
	}

	@Override
	public MoneyTransferEvent getMoneyTransferEvent(Long merchantAccountId, String transactionId) {
		return (MoneyTransferEvent) getSession().createQuery("from MoneyTransferEvent where transactionId = :transactionId and merchantAccount.id = :merchantAccountId")
				.setString("transactionId", transactionId)
				.setLong("merchantAccountId", merchantAccountId)
				.uniqueResult();
	}

	@Override
	public ReservationCancellationEvent getLastReservationCancellationEvent(final Long merchantAccountId, final String transactionId, final String reservationId) {
		// Several cancellations can share the same ids, so ordering by id descending with
		// setMaxResults(1) returns the one with the highest id and keeps uniqueResult from failing
		// on duplicates.
		return (ReservationCancellationEvent) getSession().createQuery("from ReservationCancellationEvent where merchantAccount.id = :merchantAccountId"  
																		+ " and transactionId = :transactionId" 
																		+ " and reservationId = :reservationId"
																		+ " order by id desc")
				.setLong("merchantAccountId", merchantAccountId)
				.setString("transactionId", transactionId)
				.setString("reservationId", reservationId)
				.setMaxResults(1)
				.uniqueResult();
	}

	@Override
	public List<TransactionRefundEvent> getRefundsForConcludedTransaction(final ConcludedTransaction transaction) {
		// setEntity binds the transaction by its identifier, so the argument must be a persisted
		// entity.
		return getSession().createQuery("from TransactionRefundEvent where transaction = :transaction")
				.setEntity("transaction", transaction).list();
	}
	
	@Override
	public SpmDepositEvent getSpmDepositEventForRechargingSession(final long rechargingSessionId) {
		return (SpmDepositEvent) getSession().createQuery("from SpmDepositEvent where rechargingSession.id = :rechargingSessionId")
				.setLong("rechargingSessionId", rechargingSessionId)
				.uniqueResult();
	}
	
	@Override
	public CustomerMoneyAccountEvent getTransactionEvent(final String transactionId, final Long merchantId, final CustomerMoneyAccountEventType ... types) {
		// The varargs array is passed straight to the in-list; at least one type should be given,
		// since an empty in-list produces invalid SQL on many databases.
		return (CustomerMoneyAccountEvent) getSession().createQuery("from AuditEvent where type in (:types) and transactionId = :transactionId and merchantAccount.id = :merchantAccountId")
				.setParameterList("types", types)
				.setString("transactionId", transactionId)
				.setLong("merchantAccountId", merchantId)
				.uniqueResult();
	}
	
	@Override
	public TransactionRefundEvent getRefundEventFor(final Long merchantAccountId, final String requestId) {
		// The request id is compared against the transactionId column of the refund event.
		return (TransactionRefundEvent) getSession().createQuery("from TransactionRefundEvent where merchantAccount.id = :merchantAccountId and transactionId = :requestId")
				.setLong("merchantAccountId", merchantAccountId)
				.setString("requestId", requestId)
				.uniqueResult();
	}
	
	@Override
	public BalanceDecreaseEvent getBalanceDecreaseEvent(final Long merchantAccountId, final String requestId) {
		// The three balance adjustment lookups match on a requestId column, so a repeated request
		// id can be detected by a non-null result.
		return (BalanceDecreaseEvent) getSession().createQuery("from BalanceDecreaseEvent where merchantAccount.id = :merchantAccountId and requestId = :requestId")
				.setLong("merchantAccountId", merchantAccountId)
				.setString("requestId", requestId)
				.uniqueResult();
	}
	
	@Override
	public BalanceIncreaseEvent getBalanceIncreaseEvent(final Long merchantAccountId, final String requestId) {
		return (BalanceIncreaseEvent) getSession().createQuery("from BalanceIncreaseEvent where merchantAccount.id = :merchantAccountId and requestId = :requestId")
				.setLong("merchantAccountId", merchantAccountId)
				.setString("requestId", requestId)
				.uniqueResult();
	}
	
	@Override
	public BalanceResetEvent getBalanceResetEvent(final Long merchantAccountId, final String requestId) {
		return (BalanceResetEvent) getSession().createQuery("from BalanceResetEvent where merchantAccount.id = :merchantAccountId and requestId = :requestId")
				.setLong("merchantAccountId", merchantAccountId)
				.setString("requestId", requestId)
				.uniqueResult();
	}

	@Override
	public MoneyReservationEvent getMoneyReservationEvent(final Long reservationEventId) {
		return (MoneyReservationEvent) getSession().get(MoneyReservationEvent.class, reservationEventId);
	}

	@Override
	public PaymentGatewayDepositEvent getPaymentGatewayDeposit(String depositId) {
		// Looks up by depositId alone, with no merchant scope.
		return (PaymentGatewayDepositEvent) getSession().createQuery("from PaymentGatewayDepositEvent where depositId = :depositId")
				.setString("depositId", depositId)
				.uniqueResult();
	}

	@Override
	public Scroll<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(final Customer customer, final DateTime from, final DateTime to) {
		// Newest events come first because of the descending id order.
		final Criteria criteria = criteriaMoneyAccountEvents(customer, from, to);
		criteria.addOrder(Order.desc("id"));

		// A read-only, forward-only scroll with a large fetch size streams rows instead of loading
		// the whole range into memory, and read-only mode spares Hibernate from keeping
		// dirty-check snapshots; the rows can be walked only once, front to back.
		final ScrollableResults scroll = criteria.setReadOnly(true).setFetchSize(10000).scroll(FORWARD_ONLY);
		return new Scroll<>(scroll);
	}
	
	@Override
	public BigDecimal getPersonalAmountIncreaseEvents(final Customer customer, final DateTime from, final DateTime to) {
		final Criteria criteria = criteriaMoneyAccountEvents(customer, from, to);
	    // Only strictly positive balance changes are summed, so events with a zero change count as
	    // neither increase nor decrease.
	    criteria.add(Restrictions.gt("balanceChange", ZERO));
		criteria.setProjection(Projections.sum("personalAmount"));
	    // An empty range yields SQL null, which is turned into ZERO so callers always get a
	    // number.
	    return defaultIfNull((BigDecimal)criteria.uniqueResult(), ZERO);
	}
	
	@Override
	public BigDecimal getPersonalAmountDecreaseEvents(final Customer customer, final DateTime from, final DateTime to) {
		final Criteria criteria = criteriaMoneyAccountEvents(customer, from, to);
	    criteria.add(Restrictions.lt("balanceChange", ZERO));
		criteria.setProjection(Projections.sum("personalAmount"));
	    // The sum is negated after defaulting; for example, a summed personalAmount of -8 is
	    // returned as 8, and no rows gives ZERO, whose negation is still zero.
	    return defaultIfNull((BigDecimal)criteria.uniqueResult(), ZERO).negate();
	}
	
	@Override
	public Scroll<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(final DateTime from, final DateTime to) {
		// Same query as the customer overload but across all customers.
		final Criteria criteria = criteriaMoneyAccountEvents(from, to);
		criteria.addOrder(Order.desc("id"));

		final ScrollableResults scroll = criteria.setReadOnly(true).setFetchSize(10000).scroll(FORWARD_ONLY);
		return new Scroll<>(scroll);
	}

	@Override
	public BigDecimal getPersonalAmountIncreaseEvents(final DateTime from, final DateTime to) {
		final Criteria criteria = criteriaMoneyAccountEvents(from, to);
	    criteria.add(Restrictions.gt("balanceChange", ZERO));
		criteria.setProjection(Projections.sum("personalAmount"));
	    return defaultIfNull((BigDecimal)criteria.uniqueResult(), ZERO);
	}

	@Override
	public BigDecimal getPersonalAmountDecreaseEvents(final DateTime from, final DateTime to) {
		final Criteria criteria = criteriaMoneyAccountEvents(from, to);
	    criteria.add(Restrictions.lt("balanceChange", ZERO));
		criteria.setProjection(Projections.sum("personalAmount"));
	    return defaultIfNull((BigDecimal)criteria.uniqueResult(), ZERO).negate();
	}

	@Override
	public void insertUnclosedCashDeskRescord(final CashDeskEvent event) {
		// Writes through native SQL, bypassing entity mapping, so the event must already have an
		// id and a cash desk; a missing cash desk fails with a NullPointerException before the
		// insert runs.
		getSession().createSQLQuery("insert into CASH_DESK_UNCLOSED_EVENTS (CASH_DESK_ID, AUDIT_EVENT_ID) values(:cashDeskId, :auditEventId)")
				.setLong("cashDeskId", event.getCashDesk().getId())
				.setLong("auditEventId", event.getId())
				.executeUpdate();
	}

	/**
	 * Mutates the given criteria by replacing its projection with a row count, so the criteria
	 * cannot be reused for fetching rows afterwards.
	 */
	private int countOfRefundableTransactions(final Criteria criteria) {
		criteria.setProjection(Projections.rowCount());
		// Without grouping this list holds one count, but summing the whole list also gives zero
		// for an empty list.
		final List<Long> counts = criteria.list();
		Long sum = 0L;
		for (final Long count : counts) {
			sum += count;
		}
		// Narrowed to int, so counts beyond Integer.MAX_VALUE do not fit.
		return sum.intValue();
	}
	
	private Criteria refundableTransactionsCriteria(final long customerId, final ApiUser merchant, final DateTime from, final DateTime to, final String operation) {
		final Criteria criteria = getSession().createCriteria(ConcludedTransaction.class);
		// The customer filter is always applied; every other filter is skipped when its argument
		// is null or, for operation, blank.
		criteria.add(Restrictions.eq("customer.id", customerId));

		if(merchant != null) {
			criteria.add(Restrictions.eq("merchantAccount", merchant));
		}
		if(from != null) {
			// The date range is half-open: from is inclusive and to is exclusive, so consecutive
			// ranges do not double count a transaction.
			criteria.add(Restrictions.ge("date", from));
		}
		if(to != null) {
			criteria.add(Restrictions.lt("date", to));
		}
		if(StringUtils.isNotBlank(operation)) {
			// MatchMode.ANYWHERE wraps the text in wildcards, so operation "gift" matches any
			// description containing "gift".
			criteria.add(Restrictions.like("description", operation, MatchMode.ANYWHERE));
		}
		return criteria;
	}

	/**
	 * The count and any list query built from the same base share one WHERE clause, so they select
	 * the same reservations.
	 */
	public int getReservationEventsForOpenReservationCount(final long accountId, final DateTime fromDate, final DateTime toDate) {
		String queryString = "select count(*) " + getReservationEventsForOpenReservationsQueryBase(fromDate, toDate);
		return ((Long) getReservationEventsForOpenReservationsQuery(queryString, accountId, fromDate, toDate)
				.uniqueResult())
				.intValue();
	}

	private Query getReservationEventsForOpenReservationsQuery(final String queryString, final long accountId, final DateTime fromDate,
			final DateTime toDate) {
		// A single setLong covers both occurrences of :accountId in the HQL.
		Query query = getSession().createQuery(queryString).setLong("accountId", accountId);
		// This null check must match the one in the query base: binding the date parameters when
		// the base omitted them, or the reverse, makes Hibernate reject the query.
		if (fromDate != null && toDate != null) {
			// setDate binds a date without its time part, so the between filter works on whole
			// days and includes both end days.
			query.setDate("fromDate", fromDate.toDate());
			query.setDate("toDate", toDate.toDate());
		}
		return query;
	}

	private String getReservationEventsForOpenReservationsQueryBase(final DateTime fromDate, final DateTime toDate) {
		// The date filter applies only when both bounds are given; with just one bound no date
		// filter is used at all.
		String dateFilter = (fromDate != null && toDate != null) ? " and (event.date between :fromDate and :toDate) " : "";
		// Joins each reservation event to the Reservation whose provided id and open transaction
		// match, requires both sides to belong to the same money account, and excludes events that
		// have a cancellation, leaving events of still-open reservations.
		return String.format(
				"from MoneyReservationEvent event, Reservation res "
				+ "where event.reservationId = res.providedId and event.transactionId = res.openTransaction.providedId "
				+ "and event.moneyAccount.id = :accountId and res.openTransaction.moneyAccount.id = :accountId "
				+ "%s "
				+ "and not exists (select 1 from ReservationCancellationEvent cancellation where cancellation.reservationEvent.id = event.id)",
				dateFilter);
	}

	private Criteria criteriaMoneyAccountEvents(final Customer customer, final DateTime from, final DateTime to) {
		final Criteria criteria = criteriaMoneyAccountEvents(from, to);
		// Adds the customer restriction on top of the shared type and date filters.
		criteria.add(Restrictions.eq("customer", customer));
		return criteria;
	}
	
	private Criteria criteriaMoneyAccountEvents(final DateTime from, final DateTime to) {
		final Criteria criteria = getSession().createCriteria(AuditEvent.class);
		// Restricting type to every CustomerMoneyAccountEventType value keeps cash desk, balance
		// management and other audit events out of the money account sums and scrolls.
		criteria.add(Restrictions.in("type", CustomerMoneyAccountEventType.values()));
		if(from != null) {
			// As with refundable transactions, from is inclusive and to is exclusive, and a null
			// bound leaves that side open.
			criteria.add(Restrictions.ge("date", from));
		}
		if(to != null) {
			criteria.add(Restrictions.lt("date", to));
		}
		return criteria;
	}

}
