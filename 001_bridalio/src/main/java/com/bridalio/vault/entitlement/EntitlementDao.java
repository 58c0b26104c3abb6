/*
 * Runs the Hibernate queries behind entitlements: the entitlements themselves, their mappings to
 * users, groups and roles, and the per-user link rows that record which mapping a user received.
 * Single-row lookups use uniqueResult, so they give null (or an empty Optional) when nothing
 * matches and throw when more than one row matches. Paged listings build identical criteria twice,
 * once for the total count and once for the filtered page. Bulk deletes run as HQL updates
 * straight against the database, so link objects already loaded in the session are not changed by
 * them.
 */
package com.bridalio.vault.entitlement;

import static com.google.common.collect.Lists.newArrayList;
import static com.bridalio.vault.entitlement.EntitlementMappingType.GROUP;
import static com.bridalio.vault.entitlement.EntitlementMappingType.USER;
import static com.bridalio.vault.entitlement.EntitlementTargetType.SHARED;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.hibernate.criterion.MatchMode.ANYWHERE;
import static org.hibernate.criterion.Restrictions.eq;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.quotasubject.QuotaSubjectState;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.subject.SharedSubject;
import com.bridalio.vault.subject.SubjectState;

import java.util.List;
import java.util.Optional;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

class EntitlementDao extends AbstractDao {

	/**
	 * Returns null when no entitlement has this guid.
	 */
	Entitlement findEntitlement(final String entitlementId) {
		final Criteria criteria = getSession().createCriteria(Entitlement.class);
		criteria.add(eq("guid", entitlementId));
		return (Entitlement) criteria.uniqueResult();
	}

	/**
	 * userId is the primary key of the link table, so at most one row can match and an empty
	 * Optional means the user has no mapping.
	 */
	Optional<UserToEntitlementMapping> findUserToEntitlementMapping(final String userId) {
		return Optional.ofNullable((UserToEntitlementMapping) getSession()
				.createQuery("from UserToEntitlementMapping where userId = :userId")
				.setString("userId", userId).uniqueResult());
	}

	List<UserToEntitlementMapping> findUserToEntitlementMappings(final EntitlementMapping entitlementMapping) {
		final Criteria criteria = getSession().createCriteria(UserToEntitlementMapping.class);
		criteria.add(eq("entitlementMapping", entitlementMapping));
		return criteria.list();
	}

	void removeUserToEntitlementMappings(final List<EntitlementMapping> entitlementMappings) {
		getSession().createQuery("delete UserToEntitlementMapping where entitlementMapping in :entitlementMappings")
				.setParameterList("entitlementMappings", entitlementMappings)
				.executeUpdate();
	}

	/**
	 * An empty list returns early, because it would otherwise bind an empty IN () list, which most
	 * databases reject.
	 */
	void removeUserToEntitlementMappingsByUserIds(final List<String> userIds) {
		if (userIds.isEmpty()) {
			return;
		}
		getSession().createQuery("delete from UserToEntitlementMapping where userId in :userIds")
				.setParameterList("userIds", userIds)
				.executeUpdate();
	}

	Optional<EntitlementMapping> getEntitlementMappingForUser(final String userId) {
		return Optional.ofNullable(getEntitlementMapping(USER, userId));
	}

	Optional<EntitlementMapping> getEntitlementMappingForGroup(final String groupId) {
		return Optional.ofNullable(getEntitlementMapping(GROUP, groupId));
	}

	/**
	 * Each call to entitlementsCriteria yields a fresh criteria with the same conditions, so the
	 * total and the page are filtered alike without sharing one criteria object.
	 */
	FilterResult<Entitlement> getEntitlements(final String summary, EntitlementType type, BaseFilter filter) {
		return new FilterResult(
				count(entitlementsCriteria(summary, type)),
				results(entitlementsCriteria(summary, type), filter),
				filter
		);
	}

	/**
	 * Matches the query anywhere in the summary, ignoring case, and DISTINCT_ROOT_ENTITY drops
	 * repeated root entities from the page.
	 */
	FilterResult<Entitlement> suggestEntitlements(final String query, BaseFilter filter) {
		return new FilterResult(
				count(suggestEntitlementsCriteria(query)),
				results(suggestEntitlementsCriteria(query), filter),
				filter
		);
	}

	long countOfAssignedGroups(final Entitlement entitlement) {
		return countOfAssigned(GROUP, entitlement);
	}

	long countOfAssignedUsers(final Entitlement entitlement) {
		return countOfAssigned(USER, entitlement);
	}

	/**
	 * An empty list leaves its column unfiltered rather than matching nothing; for example values
	 * ["g1"] with no types counts every mapping of the entitlement whose value is g1, of any type.
	 */
	long countOfEntitlementMappings(final Entitlement entitlement, final List<String> mappingValues, final List<EntitlementMappingType> mappingTypes) {
		final Criteria criteria = getSession().createCriteria(EntitlementMapping.class, "mapping");
		criteria.createAlias("mapping.entitlement", "entitlement");
		criteria.add(Restrictions.eq("entitlement", entitlement));

		if (!mappingValues.isEmpty()) {
			criteria.add(Restrictions.in("mapping.value", mappingValues));
		}

		if (!mappingTypes.isEmpty()) {
			criteria.add(Restrictions.in("mapping.type", mappingTypes));
		}

		criteria.setProjection(Projections.rowCount());
		// rowCount yields a Long, which is unboxed here; a count with no matches is 0.
		return (long) criteria.uniqueResult();
	}

	List<EntitlementMapping> getEntitlementMappings(final Entitlement entitlement) {
		final Criteria criteria = getSession().createCriteria(EntitlementMapping.class);
		criteria.add(Restrictions.eq("entitlement", entitlement));
		return criteria.list();
	}

	List<EntitlementMapping> getEntitlementMappings(final EntitlementMappingType type) {
		final Criteria criteria = getSession().createCriteria(EntitlementMapping.class);
		criteria.add(Restrictions.eq("type", type));
		return criteria.list();
	}

	List<Quota> getQuotas(final List<String> quotaGuids) {
		final Criteria criteria = getSession().createCriteria(Quota.class);
		criteria.add(Restrictions.in("guid", quotaGuids));
		return criteria.list();
	}

	/**
	 * Subjects in REMOVED state are excluded, so a removed subject comes back as null just like a
	 * missing one.
	 */
	QuotaSubject findQuotaSubjectByGuid(final String guid) {
		return (QuotaSubject) getSession().createQuery("from QuotaSubject where guid=:guid and state != :state")
				.setString("guid", guid)
				.setParameter("state", QuotaSubjectState.REMOVED)
				.uniqueResult();
	}

	/**
	 * Returns a new empty list without querying when no ids are given.
	 */
	List<PeriodicRecharge> getPeriodicRecharges(final List<Long> periodicRecharges) {
		if (periodicRecharges.isEmpty()) {
			return newArrayList();
		}
		final Criteria criteria = getSession().createCriteria(PeriodicRecharge.class);
		criteria.add(Restrictions.in("id", periodicRecharges));
		return criteria.list();
	}

	/**
	 * Yields one userId for each link row whose mapping is in the list.
	 */
	List<String> getUserGuidsAssignedToEntitlement(final List<EntitlementMapping> entitlementMappings) {
		return getSession().createQuery("select userId from UserToEntitlementMapping where entitlementMapping in :entitlementMappings")
				.setParameterList("entitlementMappings", entitlementMappings)
				.list();
	}

	/**
	 * Finds the mapping whose value is this group id and whose target is SHARED; null when there
	 * is none.
	 */
	EntitlementMapping getSharedEntitlementMapping(String groupId) {
		final Criteria criteria = getSession().createCriteria(EntitlementMapping.class);
		criteria.add(eq("value", groupId));
		criteria.add(eq("targetType", SHARED));
		return (EntitlementMapping) criteria.uniqueResult();
	}

	/**
	 * Matches subjects by externalId against the group mapping values, skipping REMOVED ones;
	 * empty input returns an empty list without a query.
	 */
	List<SharedSubject> getSharedSubjects(final List<String> groupMappingValues) {
		if (groupMappingValues.isEmpty()) {
			return newArrayList();
		}
		final Criteria criteria = getSession().createCriteria(SharedSubject.class, "subject");
		criteria.add(Restrictions.in("externalId", groupMappingValues));
		criteria.add(Restrictions.ne("state", SubjectState.REMOVED));
		return criteria.list();
	}

	Optional<SharedSubject> getSharedSubject(String groupId) {
		final Criteria criteria = getSession().createCriteria(SharedSubject.class)
				.add(Restrictions.eq("externalId", groupId))
				.add(Restrictions.ne("state", SubjectState.REMOVED));

		return Optional.ofNullable((SharedSubject) criteria.uniqueResult());
	}

	/**
	 * Matches mappings whose type is any of the given array entries.
	 */
	private Criteria entitlementMappingsCriteria(final EntitlementMappingType[] mappingType) {
		final Criteria criteria = getSession().createCriteria(EntitlementMapping.class);
		criteria.add(Restrictions.in("type", mappingType));
		return criteria;
	}

	/**
	 * The typeUser parameter is bound to whatever type is passed, so this also serves GROUP
	 * lookups; a type and value pair must match at most one row.
	 */
	private EntitlementMapping getEntitlementMapping(final EntitlementMappingType type, final String value) {
		return (EntitlementMapping) getSession().createQuery("from EntitlementMapping mapping where mapping.type = :typeUser and value = :value")
				.setParameter("typeUser", type)
				.setString("value", value)
				.uniqueResult();
	}

	/**
	 * Counts the mappings of the entitlement that have the given target kind.
	 */
	private long countOfAssigned(final EntitlementMappingType type, final Entitlement entitlement) {
		final Criteria criteria = getSession().createCriteria(EntitlementMapping.class);
		criteria.add(eq("entitlement", entitlement));
		criteria.add(eq("type", type));
		criteria.setProjection(Projections.rowCount());
		return (long) criteria.uniqueResult();
	}

	/**
	 * A blank summary and a null type each drop their condition, so with both absent every
	 * entitlement is listed; the summary "pay" becomes the pattern %pay%, with no ignoreCase
	 * applied, unlike suggestions.
	 */
	private Criteria entitlementsCriteria(final String summary, EntitlementType type) {
		final Criteria criteria = getSession().createCriteria(Entitlement.class);
		if (isNotBlank(summary)) {
			criteria.add(Restrictions.like("summary", summary, ANYWHERE));
		}
		if(type != null) {
			criteria.add(Restrictions.eq("type", type));
		}
		return criteria;
	}

	private Criteria suggestEntitlementsCriteria(final String query) {
		final Criteria criteria = getSession().createCriteria(Entitlement.class);
		criteria.add(
				Restrictions.like("summary", query, ANYWHERE).ignoreCase()
		);
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return criteria;
	}
}
