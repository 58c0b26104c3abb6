/*
 * Data access for quotas and related entities through the Hibernate session supplied by
 * AbstractDao. Lookups by guid or name use HQL and skip quotas in the REMOVED state, while the
 * QuotaIdentifier lookups apply no state filter. Paged listing and name suggestions build Criteria
 * queries that also exclude REMOVED quotas, pass them to the inherited count and results helpers,
 * and wrap the output in a FilterResult. The class also counts entitlements that reference a quota
 * and deletes consumption counters with a bulk HQL statement.
 */
package com.bridalio.vault.quota;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;
import com.bridalio.vault.util.pageSupport.BasicFilter;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.LockOptions;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

class QuotaDao extends AbstractDao {

    /**
     * Returns null when no non-removed quota has this guid; uniqueResult throws if more than one
     * row matches.
     */
    Quota findQuotaByGuid(String quotaGuid) {
        return (Quota)getSession()
            .createQuery("from Quota where guid=:guid and state != 'REMOVED'")
            .setString("guid", quotaGuid)
            .uniqueResult();
    }

    Quota findQuotaByName(String quotaName) {
        return (Quota) getSession()
                .createQuery("from Quota where name=:name and state != 'REMOVED'")
                .setString("name", quotaName)
                .uniqueResult();
    }

    /**
     * Same lookup as findQuotaByGuid but with LockOptions.UPGRADE, a pessimistic row lock taken
     * for update and held until the surrounding transaction ends.
     */
    Quota findLockedQuotaByGuid(String quotaGuid) {
        return (Quota)getSession()
                .createQuery("from Quota where guid=:guid and state != 'REMOVED'")
                .setString("guid", quotaGuid)
                .setLockOptions(LockOptions.UPGRADE)
                .uniqueResult();
    }

    @SuppressWarnings("unchecked")
    List<Quota> findQuotasByGuids(Collection<String> guids) {
        return (List<Quota>)getSession()
            .createQuery("from Quota where guid in :guids and state != 'REMOVED'")
            .setParameterList("guids", guids)
            .list();
    }

    /**
     * Unlike the Quota queries, no state filter applies here.
     */
    @SuppressWarnings("unchecked")
    List<QuotaIdentifier> findQuotaIdentifiersByGuids(List<String> guids) {
        return (List<QuotaIdentifier>)getSession()
                .createQuery("from QuotaIdentifier where guid in :guids")
                .setParameterList("guids", guids)
                .list();
    }

    @SuppressWarnings("unchecked")
    List<QuotaIdentifier> findQuotaIdentifiersByNames(List<String> names) {
        return (List<QuotaIdentifier>)getSession()
                .createQuery("from QuotaIdentifier where name in :names")
                .setParameterList("names", names)
                .list();
    }

    /**
     * Builds one fresh Criteria for the count and another for the page, instead of passing a
     * single instance to both helpers.
     */
    FilterResult<Quota> filterQuotas(BaseFilter filter) {
        return new FilterResult<>(
            count(filteredActiveQuotasCriteria()),
            results(filteredActiveQuotasCriteria(), filter),
            filter
        );
    }

    /**
     * Same shape as filterQuotas, limited to quotas whose name contains the query.
     */
    @SuppressWarnings("unchecked")
    FilterResult<Quota> suggestQuotas(String query, BasicFilter filter) {
        return new FilterResult<>(
                count(suggestQuotaCriteria(query)),
                results(suggestQuotaCriteria(query), filter),
                filter
        );
    }

    /**
     * Counts entitlements whose quotas collection contains this quota; elements() turns the
     * collection into the set that "in" tests against.
     */
    long countEntitlementsContainingQuota(Quota quota) {
        return (Long) getSession()
                .createQuery("select count(e) from Entitlement e where :quota in elements(e.quotas)")
                .setParameter("quota", quota)
                .uniqueResult();
    }

    /**
     * Bulk HQL delete matched on both the subject guid and the quota guid; it runs straight
     * against the database, so QuotaConsumptionCounter entities already loaded in the session are
     * not updated.
     */
    void removeCounter(String quotaSubjectGuid, String quotaGuid) {
        getSession()
                .createQuery("delete QuotaConsumptionCounter where quotaSubject.quotaSubjectId.guid = :quotaSubjectGuid and quotaGuid = :quotaGuid")
                .setString("quotaSubjectGuid", quotaSubjectGuid)
                .setString("quotaGuid", quotaGuid)
                .executeUpdate();
    }

    QuotaSubject findQuotaSubjectByGuid(String quotaSubjectGuid) {
        return (QuotaSubject) getSession()
            .createQuery("from QuotaSubject where quotaSubjectId.guid = :quotaSubjectGuid")
            .setString("quotaSubjectGuid", quotaSubjectGuid)
            .uniqueResult();
    }

    /**
     * FetchMode.SELECT loads identifiers with separate selects, and DISTINCT_ROOT_ENTITY collapses
     * repeated Quota rows in the result to one instance each.
     */
    private Criteria filteredActiveQuotasCriteria() {
        return getSession()
            .createCriteria(Quota.class)
            .setFetchMode("identifiers", FetchMode.SELECT)
            .add(Restrictions.ne("state", QuotaState.REMOVED))
            .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    }

    /**
     * MatchMode.ANYWHERE with ignoreCase matches the query at any position regardless of case, so
     * the query "gold" matches a quota named "Premium GOLD".
     */
    private Criteria suggestQuotaCriteria(String query) {
        return getSession()
                .createCriteria(Quota.class)
                .add(Restrictions.like("name", query, MatchMode.ANYWHERE).ignoreCase())
                .add(Restrictions.ne("state", QuotaState.REMOVED))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    }

}
