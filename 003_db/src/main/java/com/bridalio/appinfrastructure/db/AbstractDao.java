package com.bridalio.appinfrastructure.db;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public abstract class AbstractDao {

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Saves entity into database
	 *
	 * @param object
	 *            entity to save
	 */
	public void save(Object object) {
		getSession().save(object);
	}

	/**
	 * Updates database state of entity
	 *
	 * @param object
	 *            entity to update
	 */
	public void update(Object object) {
		getSession().update(object);
	}

	/**
	 * Deletes database representation of entity
	 *
	 * @param object
	 *            entity to delete
	 */
	public void delete(Object object) {
		getSession().delete(object);
	}

	/**
	 * Removes entity from session
	 *
	 * @param object
	 *            entity to evict
	 */
	public void evict(Object object) {
		getSession().evict(object);
	}

	/**
	 * Synchronizes database state with session state
	 */
	public void flush() {
		getSession().flush();
	}

	/**
	 * Locks entity with PESSIMISTIC_WRITE lock mode
	 *
	 * @param object
	 *            entity to lock
	 */
	public void lock(Object object) {
		getSession().refresh(object, new LockOptions(LockMode.PESSIMISTIC_WRITE));
	}

	/**
	 * Refreshes session state from database
	 *
	 * @param object
	 *            entity to refresh
	 */
	public void refresh(Object object) {
		getSession().refresh(object);
	}

	/**
	 * Merges detached entity into session
	 *
	 * @param object
	 *            entity to merge
	 * @return merged entity
	 */
	public <T> T merge(T object) {
		return (T) getSession().merge(object);
	}

	public boolean contains(Object object) {
		return getSession().contains(object);
	}

	public void clear() {
		getSession().clear();
	}

	/**
	 * @return current Hibernate session
	 */
	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Adds ordering to Hibernate Criteria for given BaseFilter
	 * 
	 * @param criteria
	 *            needing ordering
	 * @param filter
	 *            used for determining ordering column/direction
	 */
	protected void addOrder(Criteria criteria, BaseFilter filter) {
		if (filter != null && filter.getSortColumn() != null) {
			for (final String column : filter.getSortColumn().getColumnNames()) {
				criteria.addOrder(getOrder(filter, column).ignoreCase());
			}
		}
	}

	/**
	 * Adds pagination to Hibernate Criteria for given BaseFilter
	 * 
	 * @param criteria
	 *            needing pagination
	 * @param filter
	 *            used for determining paging parameters
	 */
	protected void addPagination(Criteria criteria, BaseFilter filter) {
		if (filter != null && filter.getPageSize() != null && filter.getPage() != null) {
			final int newPageSize = filter.getPageSize() < 0 ? 0 : filter.getPageSize();
			final int newPage = filter.getPage() <= 0 ? 1 : filter.getPage();
			criteria.setFirstResult((newPage - 1) * newPageSize);
			criteria.setMaxResults(newPageSize);
		}
	}

	protected int count(Criteria criteria) {
		criteria.setProjection(Projections.rowCount());
		return ((Long) criteria.uniqueResult()).intValue();
	}

	protected <T> List<T> results(Criteria criteria, BaseFilter filter) {
		addOrder(criteria, filter);
		addPagination(criteria, filter);

		return criteria.list();
	}

	private Order getOrder(BaseFilter filter, String column) {
		return filter.getSortOrder() == SortOrder.ASC ? Order.asc(column) : Order.desc(column);
	}
}
