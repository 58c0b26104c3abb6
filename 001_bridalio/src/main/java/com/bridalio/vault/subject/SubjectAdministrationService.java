/*
 * A service contract for listing and looking up subjects. filter returns paged Subject projections
 * built from customer and quota subject data. filterSharedSubjects takes the same name,
 * entitlement and status criteria but returns SharedSubject entities. The find methods resolve a
 * single subject by guid, by its quota subject or by external id.
 */
package com.bridalio.vault.subject;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.vault.entitlement.EntitlementMapping;
import com.bridalio.vault.entitlement.EntitlementType;

import java.util.Optional;

public interface SubjectAdministrationService {

    /**
     * status is a SubjectState name. Blank strings and null criteria are treated as "no
     * restriction" by the DAO that backs these queries.
     */
    FilterResult<Subject> filter(
            String name,
            String entitlementGuid,
            EntitlementType entitlementType,
            String status,
            BaseFilter filter
    );

    EntitlementMapping findEntitlementMapping(String subjectGuid);

    FilterResult<SharedSubject> filterSharedSubjects(
            String name,
            String entitlementGuid,
            EntitlementType entitlementType,
            String status,
            BaseFilter filter
    );

    SharedSubject findSharedSubject(String subjectGuid);

    Optional<SharedSubject> findSharedSubject(QuotaSubject quotaSubject);

    SharedSubject findSharedSubjectByExternalId(String externalId);
}
