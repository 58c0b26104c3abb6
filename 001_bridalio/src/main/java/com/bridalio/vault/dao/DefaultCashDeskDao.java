/*
 * Hibernate data access for cash desks, their closures, their operators and their unclosed audit
 * events, run on the session supplied by the inherited base class. Each paged listing pairs a row
 * count with one filtered page, and builds its criteria twice so the count and the page query
 * never share one Criteria object. The private builders add a restriction only for each argument
 * that is not null, so a null argument widens the match. Other lookups use HQL strings or a plain
 * session get. Two methods load a row under a pessimistic write lock, which lasts until the
 * surrounding transaction ends.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskOperatorState;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEventType;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class DefaultCashDeskDao extends AbstractDao implements CashDeskDao {
	@Override
	public CashDesk getCashDesk(long cashDeskId) {
		return (CashDesk) getSession().get(CashDesk.class, cashDeskId);
	}
	
	@Override
	public FilterResult<CashDesk> getActiveCashDesks(BaseFilter filter) {
		// Active means any state except REMOVED, so DISABLED desks are counted and listed here.
		return new FilterResult<CashDesk>(count(activeCashdesksCriteria()), results(activeCashdesksCriteria(), filter), filter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CashDesk> getCashDesks(Collection<Long> cashDeskIds) {
		// Binds the collection as an IN list, and the result holds only the ids that exist.
		return getSession()
				.createQuery("from CashDesk where id in (:ids)")
				.setParameterList("ids", cashDeskIds)
				.list();
	}

	@Override
	public CashDeskClosure getCashDeskClosure(long cashDeskClosureId) {
		return (CashDeskClosure) getSession().get(CashDeskClosure.class, cashDeskClosureId);
	}

	@Override
	public FilterResult<CashDeskClosure> getCashDeskClosures(Long cashDeskId, Long operatorId, DateTime fromDate,
			DateTime toDate, BaseFilter filter) {
		// The closure criteria are built once for the count and once for the page, with identical
		// arguments, so both describe the same rows.
		return new FilterResult<CashDeskClosure>(count(cashDeskClosuresCriteria(cashDeskId, operatorId, fromDate, toDate)), results(cashDeskClosuresCriteria(cashDeskId, operatorId, fromDate, toDate), filter), filter);
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<CashDeskClosure> getClosures(Integer pageSize, Integer page) {
		// Pages are 1-based: page 1 with pageSize 20 starts at row 0, and page 3 starts at row 40;
		// a null page or pageSize fails on unboxing.
		return getSession()
				.createQuery("from CashDeskClosure order by toDate desc")
				.setFirstResult((page - 1) * pageSize)
				.setMaxResults(pageSize)
				.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CashDeskClosure> getOperatorClosures(CashDeskOperator operator, int pageSize, int page) {
		// Same paging arithmetic as getClosures, limited to one operator's closures and newest
		// first by toDate.
		return getSession()
				.createQuery("from CashDeskClosure where operator = :operator order by toDate desc")
				.setEntity("operator", operator)
				.setFirstResult((page - 1) * pageSize)
				.setMaxResults(pageSize)
				.list();
	}

	@Override
	public Long getClosureCount() {
		return (Long) getSession()
				.createQuery("select count(*) from CashDeskClosure")
				.uniqueResult();
	}

	@Override
	public Long getOperatorClosureCount(CashDeskOperator operator) {
		return (Long) getSession()
				.createQuery("select count(*) from CashDeskClosure where operator = :operator")
				.setEntity("operator", operator)
				.uniqueResult();
	}
	@Override
	public CashDeskClosure getPreviousClosureFor(CashDesk cashDesk) {
		// Sorts by toDate descending and keeps one row, so uniqueResult gets the latest closure,
		// or null when the desk has never been closed.
		return (CashDeskClosure) getSession()
				.createQuery("from CashDeskClosure where cashDesk.id = :cashDeskId order by toDate desc")
				.setLong("cashDeskId", cashDesk.getId())
				.setMaxResults(1)
				.uniqueResult();
	}
	
	@Override
	public CashDeskOperator getCashDeskOperator(long operatorId) {
		return (CashDeskOperator) getSession().get(CashDeskOperator.class, operatorId);
	}
	
	@Override
	public CashDeskOperator getCashDeskOperatorByExternalId(String operatorExternalId) {
		// Returns null when no operator has this externalId; Hibernate throws if more than one row
		// matches.
		return (CashDeskOperator) getSession()
				.createQuery("from CashDeskOperator where externalId = :externalId")
				.setString("externalId", operatorExternalId)
				.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CashDeskOperator> getOperators(Collection<Long> operatorIds) {
		return getSession()
				.createQuery("from CashDeskOperator where id in (:ids)")
				.setParameterList("ids", operatorIds)
				.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getCashDeskOperatorIds(Long cashDeskId) {
		// Theta join: a desk counts when it is an element of the operator's assignedCashDesks
		// collection, and only operator ids are projected.
		return getSession()
				.createQuery("select operator.id from CashDeskOperator as operator, " +
						"CashDesk as cashDesk where cashDesk.id = :cashDeskId and " +
						"cashDesk in elements(operator.assignedCashDesks)")
				.setLong("cashDeskId", cashDeskId)
				.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<CashDeskOperator> getAssignedOperators(long cashDeskId) {
		// Same join as getCashDeskOperatorIds, but it drops DISABLED operators, compares state as
		// the enum name string, and sorts by operator name.
		return getSession()
			.createQuery("select operator from CashDeskOperator as operator, CashDesk as cashDesk where " +
					"cashDesk.id = :cashDeskId and cashDesk in elements(operator.assignedCashDesks) and " +
					"operator.state <> :state order by operator.name")
			.setLong("cashDeskId", cashDeskId)
			.setString("state", CashDeskOperatorState.DISABLED.name())
			.list();
	}
	
	@Override
	public FilterResult<CashDesk> getAssignedCashDesks(CashDeskOperator operator, BaseFilter filter) {
		// Here the page query runs before the count, and each call builds a fresh criteria from
		// the same operator.
		List<CashDesk> results = results(assignedCashDesksCriteria(operator), filter);
		int count = count(assignedCashDesksCriteria(operator));
		return new FilterResult<CashDesk>(count, results, filter);
	}
	
	@Override
	public CashDesk getWriteLockedCashDesk(long cashDeskId) {
		// Issues a locking read, so other transactions wanting this row wait until ours commits or
		// rolls back; null when no desk has this id.
		return (CashDesk) getSession().get(CashDesk.class, cashDeskId, new LockOptions(LockMode.PESSIMISTIC_WRITE));
	}
	
	@Override
	public CashDeskOperator getWriteLockedCashDeskOperator(long operatorId) {
		return (CashDeskOperator) getSession().get(CashDeskOperator.class,  operatorId, new LockOptions(LockMode.PESSIMISTIC_WRITE));
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CashDeskOperator> getCashDeskOperators() {
		return getSession()
				.createCriteria(CashDeskOperator.class)
				.addOrder(Order.asc("name"))				
				.list();				
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CashDesk> getMerchantCashDesks(Long merchantAccountId) {
		return getSession()
				.createQuery("from CashDesk where merchant.id = :merchantId")
				.setLong("merchantId", merchantAccountId)
				.list();				
	}
	
	@Override
	public FilterResult<CashDeskEvent> getUnclosedEvents(Long cashDeskId, DateTime from, DateTime to, List<CashDeskEventType> operationTypes, BaseFilter filter) {
		// Both builders unbox cashDeskId, so a null id throws NullPointerException before any
		// query runs.
		return new FilterResult<CashDeskEvent>(count(unclosedEventsCriteria(cashDeskId.longValue(), from, to, operationTypes)), results(unclosedEventsCriteria(cashDeskId, from, to, operationTypes), filter), filter);
	}
	
	@Override
	public ApiUser getMerchantAccount(long accountId) {
		return (ApiUser) getSession().get(ApiUser.class, accountId);
	}
	

	/**
	 * Closures can be narrowed by time overlap, desk and operator; with every argument null, all
	 * closures match.
	 */
	private Criteria cashDeskClosuresCriteria(Long cashDeskId, Long operatorId, DateTime fromDate, DateTime toDate) {
		
		Criteria criteria = getSession().createCriteria(CashDeskClosure.class);
		addDateRangeRestrictions(criteria, fromDate, toDate);
		if (cashDeskId != null) {
			// createCriteria on the association joins the cashDesk entity, and idEq applies to
			// that joined entity.
			criteria.createCriteria("cashDesk")
				.add(Restrictions.idEq(cashDeskId));
		}
		if (operatorId != null) {
			criteria.createCriteria("operator")
				.add(Restrictions.idEq(operatorId));
		}
			
		return criteria;
	}
	
	/**
	 * Overlap test: a closure matches the range [from, to) when its toDate ≥ from and its fromDate
	 * < to. With a range of 10:00–12:00, a 09:00–10:00 closure matches because its toDate equals
	 * from, but a 12:00–13:00 closure does not.
	 */
	private void addDateRangeRestrictions(Criteria criteria, DateTime dateRangeFrom, DateTime dateRangeTo) {
		if (dateRangeFrom != null) {
			if (dateRangeTo != null) {
				criteria.add(Restrictions.and(Restrictions.ge("toDate", dateRangeFrom), Restrictions.lt("fromDate", dateRangeTo)));
			} else {
				criteria.add(Restrictions.ge("toDate", dateRangeFrom));
			}
		} else if (dateRangeTo != null) {
			criteria.add(Restrictions.lt("fromDate", dateRangeTo));
		}
	}
	
	/**
	 * Only REMOVED is excluded, unlike assignedCashDesksCriteria, which also drops DISABLED desks.
	 */
	private Criteria activeCashdesksCriteria() {
		Criteria criteria = getSession().createCriteria(CashDesk.class);
		criteria.add(Restrictions.ne("state", CashDeskState.REMOVED));
		
		return criteria;
	}
	
	/**
	 * A desk matches when its id is in the operator's assigned-desk subquery and its state is
	 * neither DISABLED nor REMOVED.
	 */
	private Criteria assignedCashDesksCriteria(CashDeskOperator operator) {
		Criteria criteria = getSession().createCriteria(CashDesk.class, "cashdesk");
		criteria.add(Subqueries.propertyIn("cashdesk.id", getOperatorsCashDeskIds(operator)));
		criteria.add(Restrictions.ne("state", CashDeskState.DISABLED));
		criteria.add(Restrictions.ne("state", CashDeskState.REMOVED));

		return criteria;		
	}
	
	/**
	 * Joins the operator's assignedCashDesks and projects their ids for use as an IN subquery;
	 * operator must not be null.
	 */
	private DetachedCriteria getOperatorsCashDeskIds(CashDeskOperator operator) {
		DetachedCriteria dc = DetachedCriteria.forClass(CashDeskOperator.class, "operator");
		dc.createAlias("operator.assignedCashDesks", "cashdesks");
		dc.add(Restrictions.eq("operator.id", operator.getId()));
		dc.setProjection(Projections.property("cashdesks.id"));
		
		return dc;
	}
	
	/**
	 * An event is returned only if it is in the desk's unclosedEvents collection, with date in
	 * [from, to) when those are given; a null or empty type list allows all types.
	 */
	private Criteria unclosedEventsCriteria(long cashdeskId, DateTime from, DateTime to, List<CashDeskEventType> operationTypes) {
		Criteria criteria = getSession().createCriteria(CashDeskEvent.class, "event");
		criteria.add(Subqueries.propertyIn("event.id", getUnclosedEvents(cashdeskId)));
		if (from != null) {
			criteria.add(Restrictions.ge("date", from));
		}
		if (to != null) {
			criteria.add(Restrictions.lt("date", to));
		}
		if (operationTypes != null && !operationTypes.isEmpty()) {
			criteria.add(Restrictions.in("operationType", operationTypes));
		}
		return criteria;
	}
	
	/**
	 * Projects the ids of the events linked to the desk through unclosedEvents, for an IN subquery
	 * on event.id.
	 */
	private DetachedCriteria getUnclosedEvents(long cashdeskId) {
		DetachedCriteria dc = DetachedCriteria.forClass(CashDesk.class, "cashdesk");
		dc.createAlias("cashdesk.unclosedEvents", "events");
		dc.add(Restrictions.eq("cashdesk.id", cashdeskId));
		dc.setProjection(Projections.property("events.id"));
		
		return dc;
	}
}
