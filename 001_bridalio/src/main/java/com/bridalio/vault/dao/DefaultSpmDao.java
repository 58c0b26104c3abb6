/*
 * Reads device (Spm) records and their closures through the Hibernate session that AbstractDao
 * provides. Single lookups use HQL with uniqueResult, or the session's get and load by id, so a
 * missing row gives null or a proxy depending on the method. Each paged listing builds two
 * separate Criteria from the same inputs: one goes to count and one to results, and both are
 * wrapped with the filter in a FilterResult. Closure queries share the date-overlap rules in
 * addDateRangeRestrictions.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmClosure;
import com.bridalio.vault.domain.spm.SpmMaintainer;
import com.bridalio.vault.domain.spm.UserType;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class DefaultSpmDao extends AbstractDao implements SpmDao {

    /**
     * uniqueResult returns null when no Spm has this serial number and throws if more than one row
     * matches.
     */
    public Spm getSpmBySerialNumber(String serialNumber) {
        return (Spm)getSession().createQuery("from Spm where serialNumber = :serialNumber").setString("serialNumber", serialNumber).uniqueResult();
    }

    public Spm getSpmByIpAddress(String ipAddress) {
        return (Spm)getSession().createQuery("from Spm where ipAddress = :ipAddress").setString("ipAddress", ipAddress).uniqueResult();
    }

    public FilterResult<Spm> getAllSpms(BaseFilter filter) {
        return new FilterResult<>(
                count(spmCriteria()),
                results(spmCriteria(), filter),
                filter);
    }

    /**
     * Unlike getSpm, Session.load may return an uninitialised proxy without querying, and a
     * missing id only fails when the proxy is first used.
     */
    public Spm load(long spmId) {
        return (Spm) getSession().load(Spm.class, spmId);
    }

    public Spm getSpm(long spmId) {
        return (Spm) getSession().get(Spm.class, spmId);
    }

    /**
     * PESSIMISTIC_WRITE locks the row (typically SELECT ... FOR UPDATE) until the surrounding
     * transaction ends, so this needs an active transaction.
     */
    public Spm getWriteLockedSpm(long spmId) {
        return (Spm) getSession().get(Spm.class, spmId, new LockOptions(LockMode.PESSIMISTIC_WRITE));
    }

    public FilterResult<SpmClosure> getSpmClosures(Long spmId, UserType maintainer, DateTime fromDate, DateTime toDate, BaseFilter filter) {
        return new FilterResult<>(
                count(spmClosureCriteria(spmId, maintainer, fromDate, toDate)),
                results(spmClosureCriteria(spmId, maintainer, fromDate, toDate), filter),
                filter);
    }

    public SpmClosure getSpmClosure(Long closureId) {
        return (SpmClosure) getSession().get(SpmClosure.class, closureId);
    }

    public List<SpmMaintainer> getSpmMaintainers() {
        return getSession().createCriteria(SpmMaintainer.class).list();
    }

    /**
     * Sorting descending and keeping one row gives the latest closure end; the result is null when
     * the device has no closures.
     */
    public DateTime getLastClosureToDate(Long spmId) {
        return (DateTime) getSession().createQuery("select toDate from SpmClosure where spm.id = :spmId order by toDate desc")
                .setLong("spmId", spmId)
                .setMaxResults(1)
                .uniqueResult();
    }

    /**
     * The join through the "spm" alias limits rows to closures of one device; a null maintainer
     * leaves user type unrestricted, and null dates drop that bound.
     */
    private Criteria spmClosureCriteria(Long spmId, UserType maintainer, DateTime fromDate, DateTime toDate) {
        Criteria criteria = getSession().createCriteria(SpmClosure.class);
        addDateRangeRestrictions(criteria, fromDate, toDate);
        if (maintainer != null) {
            criteria.add(Restrictions.eq("userType", maintainer));
        }
        criteria.createAlias("spm", "spm").add(Restrictions.eq("spm.id", spmId));
        return criteria;
    }

    /**
     * The range is half-open and matches closures that overlap it. For example, with from = day 10
     * and to = day 20, a closure over days 5–12 matches (12 ≥ 10 and 5 < 20), while one starting
     * on day 20 does not.
     */
    private void addDateRangeRestrictions(Criteria criteria, DateTime dateRangeFrom, DateTime dateRangeTo) {
        if (dateRangeFrom != null) {
            if (dateRangeTo != null) {
                // closures overlapping the range [dateRangeFrom, dateRangeTo)
                criteria.add(Restrictions.and(Restrictions.ge("toDate", dateRangeFrom), Restrictions.lt("fromDate", dateRangeTo)));
            } else {
                // With no upper bound, any closure still running at or after the start matches.
                criteria.add(Restrictions.ge("toDate", dateRangeFrom));
            }
        } else {
            if (dateRangeTo != null) {
                // With no lower bound, any closure that began before the end matches.
                criteria.add(Restrictions.lt("fromDate", dateRangeTo));
            }
        }
    }

    private Criteria spmCriteria() {
        return getSession().createCriteria(Spm.class);
    }
}
