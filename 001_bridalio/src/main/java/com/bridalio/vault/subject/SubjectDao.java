/*
 * A Hibernate DAO with two ways of listing subjects. filter runs hand-built native SQL over the
 * customer, quota_subject and entitlement tables, lists only those not yet represented by a
 * non-removed SUBJECT row, and maps each row into a Subject bean. filterSharedSubjects uses
 * Criteria over SharedSubject entities. In the native path, getWhereClause and addParams apply the
 * same blank checks, so every named placeholder placed in the SQL receives a value. The same FROM
 * and WHERE text is run twice, once for the page and once for the total count.
 */
package com.bridalio.vault.subject;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.vault.entitlement.EntitlementMapping;
import com.bridalio.vault.entitlement.EntitlementType;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class SubjectDao extends AbstractDao {

    /**
     * This is the database-specific string concatenation operator used by concat. If it were "||",
     * joining "'%'", ":name" and "'%'" would give "'%'||:name||'%'".
     */
    @Autowired
    @Qualifier("dbConcatOperator")
    private String concatOperator;

    /**
     * The page and the total come from separate queries that share a where clause. The count is
     * narrowed to int, so a total above Integer.MAX_VALUE would not survive the cast.
     */
    FilterResult<Subject> filter(String name, String entitlementGuid, EntitlementType entitlementType, String status, BaseFilter filter) {
        List<Subject> results = filterSubjects(name, entitlementGuid, entitlementType, status, filter);
        long count = countOfFilteredSubjects(name, entitlementGuid, entitlementType, status);
        return new FilterResult<>((int) count, results, filter);
    }

    /**
     * uniqueResult yields null when there is no row, which becomes an empty Optional. If more than
     * one row matches, Hibernate throws instead.
     */
    Optional<EntitlementMapping> findEntitlementMapping(String subjectGuid) {
        return Optional.ofNullable(
                (EntitlementMapping) getSession()
                        .createQuery("select em.entitlementMapping from UserToEntitlementMapping em where em.userId = :subjectGuid")
                        .setString("subjectGuid", subjectGuid)
                        .uniqueResult()
        );
    }

    /**
     * No state filter is applied here, so removed subjects are returned as well, unlike
     * findSharedSubjectByExternalId.
     */
    Optional<SharedSubject> findSharedSubject(String subjectGuid) {
        Criteria criteria = getSession().createCriteria(SharedSubject.class);
        criteria.add(Restrictions.eq("guid", subjectGuid));
        return Optional.ofNullable((SharedSubject) criteria.uniqueResult());
    }

    /**
     * Removed subjects are excluded, so at most one non-removed subject per external id is
     * expected. A second match makes uniqueResult throw.
     */
    Optional<SharedSubject> findSharedSubjectByExternalId(String externalId) {
        Criteria criteria = getSession().createCriteria(SharedSubject.class);
        criteria.add(Restrictions.eq("externalId", externalId));
        criteria.add(Restrictions.ne("state", SubjectState.REMOVED));
        return Optional.ofNullable((SharedSubject) criteria.uniqueResult());
    }

    /**
     * A separate Criteria is built for the count and for the results, so the projection added for
     * counting never alters the result query.
     */
    FilterResult<SharedSubject> filterSharedSubjects(String name, String entitlementGuid, EntitlementType entitlementType,
                                            String status, BaseFilter filter) {
        return new FilterResult<>(count(sharedSubjectsCriteria(name, entitlementGuid, entitlementType, status)
                .setProjection(Projections.property("id"))),
                results(sharedSubjectsCriteria(name, entitlementGuid, entitlementType, status), filter),
                filter);
    }

    /**
     * This matches on the quotaSubject association, which compares the composite guid and
     * creation-date join columns.
     */
    Optional<SharedSubject> findSharedSubject(QuotaSubject quotaSubject) {
        Criteria criteria = getSession().createCriteria(SharedSubject.class);
        criteria.add(Restrictions.eq("quotaSubject", quotaSubject));
        return Optional.ofNullable((SharedSubject) criteria.uniqueResult());
    }

    /**
     * The name is matched as a substring anywhere in the text. The entitlement aliases are created
     * only when an entitlement filter is given, and because they are inner joins, only then are
     * subjects without a mapping dropped. An unknown status makes valueOf throw
     * IllegalArgumentException. REMOVED is always excluded, so a status of "REMOVED" returns
     * nothing. DISTINCT_ROOT_ENTITY removes the duplicate roots those joins can produce.
     */
    private Criteria sharedSubjectsCriteria(String name, String entitlementGuid, EntitlementType entitlementType,
                                                  String status) {
        Criteria criteria = getSession().createCriteria(SharedSubject.class, "subject");
        if (StringUtils.isNotBlank(name)) {
            criteria.add(Restrictions.like("name", name, MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(entitlementGuid)
                || entitlementType != null) {
            criteria.createAlias("subject.entitlementMapping", "em");
            criteria.createAlias("em.entitlement", "e");
            if (StringUtils.isNotBlank(entitlementGuid)) {
                criteria.add(Restrictions.eq("e.guid", entitlementGuid));
            }
            if (entitlementType != null) {
                criteria.add(Restrictions.eq("e.type", entitlementType));
            }
        }
        if (StringUtils.isNotBlank(status)) {
            criteria.add(Restrictions.eq("state", SubjectState.valueOf(status)));
        }
        criteria.add(Restrictions.ne("state", SubjectState.REMOVED));
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        return criteria;
    }

    /**
     * Each entry pairs an SQL expression with an alias that must equal a Subject property name for
     * aliasToBean. The list order becomes the select order and the scalar registration order.
     * coalesce(c.guid, qs.guid) prefers the customer guid and falls back to the quota subject's
     * guid for rows that exist only on the quota side of the full outer join.
     */
    private List<SubjectParam> params() {
        List<SubjectParam> params = Lists.newArrayList();
        params.add(new SubjectParam("coalesce(c.guid, qs.guid)", "subjectGuid"));
        params.add(new SubjectParam("e.guid", "entitlementGuid"));
        params.add(new SubjectParam("c.name", "subjectName"));
        params.add(new SubjectParam("qs.name", "quotaSubjectName"));
        params.add(new SubjectParam("coalesce(qs.name, c.name)", "sortingName"));
        params.add(new SubjectParam("c.lookup_key", "subjectLookupKey"));
        params.add(new SubjectParam("c.state", "customerState"));
        params.add(new SubjectParam("qs.state", "quotaSubjectState"));
        params.add(new SubjectParam("e.discriminator", "entitlementType"));
        params.add(new SubjectParam("e.summary", "entitlementSummary"));
        params.add(new SubjectParam("ma.balance", "personalBalance"));
        params.add(new SubjectParam("ma.minimum_balance", "minimumBalance"));
        return params;
    }

    /**
     * Pages are 1-based. For example, page 3 with a page size of 20 starts at row (3-1)*20 = 40
     * and returns at most 20 rows.
     */
    private List<Subject> filterSubjects(String name, String entitlementGuid, EntitlementType entitlementType, String status, BaseFilter filter) {
        String whereClause = getWhereClause(name, entitlementGuid, entitlementType, status);
        String selectParams = params().stream()
                .map(param -> String.format("%s as %s", param.dbParamPath, param.paramName))
                .collect(Collectors.joining(", "));

        SQLQuery query = filterSqlQuery(whereClause, selectParams, getOrderByClause(filter));
        // Each alias is registered as a scalar so that the result columns come back under exactly
        // these names, which aliasToBean then matches against Subject's setters.
        addScalars(query);
        addParams(name, entitlementGuid, entitlementType, status, query);
        query
                .setFirstResult((filter.getPage() - 1) * filter.getPageSize())
                .setMaxResults(filter.getPageSize());

        query.setResultTransformer(Transformers.aliasToBean(Subject.class));
        return query.list();
    }

    /**
     * This uses the same where clause as filterSubjects but with no ordering, paging or scalars.
     * The count comes back as a Number because its concrete type depends on the database driver.
     */
    private long countOfFilteredSubjects(String name, String entitlementGuid, EntitlementType entitlementType, String status) {
        String whereClause = getWhereClause(name, entitlementGuid, entitlementType, status);
        String selectParams = "count(1) ";

        Query query = filterSqlQuery(whereClause, selectParams, "");
        addParams(name, entitlementGuid, entitlementType, status, query);

        return ((Number) query.uniqueResult()).longValue();
    }

    /**
     * A sort column can span several database columns, and each one gets the same direction. For
     * example, columns [a, b] with the order DESC give "order by a DESC,b DESC".
     */
    private String getOrderByClause(BaseFilter filter) {
        return "order by " + Arrays.asList(filter.getSortColumn().getColumnNames()).stream()
                .map((input) -> input + " " + filter.getSortOrder())
                .collect(Collectors.joining(","));
    }

    private void addScalars(SQLQuery query) {
        params().forEach(param -> query.addScalar(param.paramName));
    }

    /**
     * Non-removed customers and quota subjects are full-outer-joined on guid, so a subject present
     * on either side yields a row. Entitlements attach through a user mapping on either guid. The
     * trailing conditions then drop any guid already held by a non-removed SUBJECT row, and any
     * entitlement already mapped to such a subject. Rows with no entitlement pass through "e.guid
     * is null". Because whereClause always begins with "where 1=1", the appended "and" conditions
     * always attach.
     */
    private SQLQuery filterSqlQuery(String whereClause, String selectParams, String orderByClause) {
        return getSession().createSQLQuery(
                "select " + selectParams +
                        " from (select * from customer where state != 'REMOVED') c " +
                        "left join money_account ma on c.personal_money_account_id = ma.id " +
                        "full outer join (select * from quota_subject where state != 'REMOVED') qs on c.guid = qs.guid " +
                        "left join user_entitlement_mapping ue on ue.user_id = qs.guid or ue.user_id = c.guid " +
                        "left join (select * from entitlement_mapping) em on em.id = ue.entitlement_mapping_id " +
                        "left join (select * from entitlement) e on e.guid = em.entitlement_id "
                        + whereClause + " and coalesce(c.guid, qs.guid) not in (select guid from subject where state != 'REMOVED') " +
                        "and (e.guid not in (select entitlement_id from entitlement_mapping where id in (select entitlement_mapping_id from subject where state != 'REMOVED')) " +
                        "or e.guid is null) " +
                        orderByClause);
    }

    /**
     * This must bind exactly the placeholders that getWhereClause emitted, under the same blank or
     * null checks, or the query fails on an unbound or unknown parameter. The name is bound twice:
     * once as :name for both name columns and once as :lookupKey.
     */
    private void addParams(String name, String entitlementGuid, EntitlementType entitlementType, String status, Query query) {
        if (StringUtils.isNotBlank(name)) {
            query.setString("name", name);
            query.setString("lookupKey", name);
        }
        if (StringUtils.isNotBlank(entitlementGuid)) {
            query.setString("entitlementGuid", entitlementGuid);
        }
        if (StringUtils.isNotBlank(status)) {
            query.setString("status", status);
        }
        if (entitlementType != null) {
            query.setString("entitlementType", entitlementType.name());
        }
    }

    /**
     * The status test picks the column by entitlement type: c.state for PAYMENT and qs.state for
     * QUOTA. Any other case, including no entitlement, compares :status with itself, so those rows
     * pass any status filter. For example, with status "ENABLED" and a QUOTA row whose qs.state is
     * anything else, the row is dropped.
     */
    private String getWhereClause(String name, String entitlementGuid, EntitlementType entitlementType, String status) {
        final StringBuilder whereClause = new StringBuilder("where 1=1 ");
        removeSubjectsWithoutAccount(whereClause);

        if (StringUtils.isNotBlank(name)) {
            whereClause.append(" and (lower(c.name) like lower(" + concat("'%'", ":name", "'%'") +
                    ") or lower(c.lookup_key) like lower(" + concat("'%'", ":lookupKey", "'%'") +
                    ") or lower(qs.name) like lower(" + concat("'%'", ":name", "'%'") + ") )");
        }
        if (StringUtils.isNotBlank(entitlementGuid)) {
            whereClause.append("and e.guid = :entitlementGuid ");
        }
        if (StringUtils.isNotBlank(status)) {
            whereClause.append(" and :status = case e.discriminator when 'PAYMENT' then c.state " +
                    "when 'QUOTA' then qs.state else :status end ");
        }
        if (entitlementType != null) {
            whereClause.append(" and e.discriminator = :entitlementType ");
        }

        return whereClause.toString();
    }

    /**
     * This drops rows where neither a customer name nor a quota subject name is present after the
     * outer joins.
     */
    private void removeSubjectsWithoutAccount(StringBuilder whereClause) {
        whereClause.append(" and (c.name is not null or qs.name is not null) ");
    }

    private String concat(String... args) {
        return Joiner.on(concatOperator).join(args);
    }

    /**
     * This holds one select expression and its alias for params.
     */
    class SubjectParam {
        private String dbParamPath;
        private String paramName;

        public SubjectParam(String dbParamPath, String paramName) {
            this.dbParamPath = dbParamPath;
            this.paramName = paramName;
        }
    }
}
