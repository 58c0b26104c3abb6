/*
 * Reads quota identifiers through the Hibernate session inherited from AbstractDao, and excludes
 * rows whose status is REMOVED, so soft-deleted identifiers are never returned. Lookups go by a
 * list of guids, by exact name, or over all rows. Paged filtering and name suggestion each build a
 * Criteria whose total count and page of results fill a FilterResult. It also counts the quotas
 * that list a given identifier.
 */
package com.bridalio.quota.system.quotaidentifier;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.util.pageSupport.BasicFilter;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository

class QuotaIdentifierDao extends AbstractDao {

		List<QuotaIdentifier> find(List<String> guids) {
			return getSession()
					.createQuery("from QuotaIdentifier where guid in :guids and status != :deletedStatus")
					.setParameterList("guids", guids)
					.setParameter("deletedStatus", QuotaIdentifierStatus.REMOVED)
					.list();
		}

		/**
		 * uniqueResult yields null when no live identifier has this name, and Hibernate throws if
		 * more than one matches.
		 */
		QuotaIdentifier findByName(final String name) {
			return (QuotaIdentifier) getSession().createQuery(
					"from QuotaIdentifier where name=:name and status != :deletedStatus").setString("name", name)
					.setParameter("deletedStatus", QuotaIdentifierStatus.REMOVED).uniqueResult();
		}

		/**
		 * Unlike findAll, this sorts the result by name.
		 */
		List<QuotaIdentifier> getAllKnownIdentifiers() {
			return getSession().createQuery("from QuotaIdentifier where status != :deletedStatus order by name")
					.setParameter("deletedStatus", QuotaIdentifierStatus.REMOVED)
					.list();
		}
		
		FilterResult<QuotaIdentifier> filter(BaseFilter filter) {
			// A fresh Criteria is built for the count and another for the page, so each query gets
			// its own Criteria object.
			return new FilterResult<QuotaIdentifier>(count(filteredIdentifiers()),
					results(filteredIdentifiers(), filter), filter);
		}
		
		FilterResult<QuotaIdentifier> suggestQuotaIdentifiers(String query, BasicFilter filter) {
			return new FilterResult<QuotaIdentifier>(count(suggestQuotaIdentifiersCriteria(query)),
					results(suggestQuotaIdentifiersCriteria(query), filter), filter);
		}
		
		List<QuotaIdentifier> findAll() {
			return getSession().createQuery("from QuotaIdentifier where status!=:deletedStatus")
					.setParameter("deletedStatus", QuotaIdentifierStatus.REMOVED)
					.list();
		}
		
		/**
		 * Runs the same query as find, but is public.
		 */
		public List<QuotaIdentifier> findByGuids(List<String> guids) {
			return getSession()
					.createQuery("from QuotaIdentifier where guid in :guids and status != :deletedStatus")
					.setParameterList("guids", guids)
					.setParameter("deletedStatus", QuotaIdentifierStatus.REMOVED)
					.list();
		}
		
		public long countQuotasUsingIdentifier(QuotaIdentifier quotaIdentifier) {
			// Matches a quota when the identifier is in its identifiers collection; the count
			// query returns a Long, which is unboxed here.
			return (Long) getSession().createQuery("select count(q) from Quota q where :quotaIdentifier in elements(q.identifiers) and q.state != :deletedStatus")
					.setEntity("quotaIdentifier", quotaIdentifier)
					.setParameter("deletedStatus", QuotaIdentifierStatus.REMOVED)
					.uniqueResult();
		}
		
		private Criteria suggestQuotaIdentifiersCriteria(String query) {
			final Criteria criteria = getSession().createCriteria(QuotaIdentifier.class);
			// A case-insensitive substring match, so the query "gold" matches "Rose Gold".
			criteria.add(Restrictions.or(Restrictions.like("name", query, MatchMode.ANYWHERE).ignoreCase()));
			criteria.add(Restrictions.not(Restrictions.eq("status", QuotaIdentifierStatus.REMOVED)));
			// Collapses repeated root rows into one QuotaIdentifier each.
			criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			return criteria;
		}
		
		private Criteria filteredIdentifiers() {
			return getSession().createCriteria(QuotaIdentifier.class)
					.add(Restrictions.not(Restrictions.eq("status", QuotaIdentifierStatus.REMOVED)));
		}

}
