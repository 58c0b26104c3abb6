/*
 * Spring service that hands subject filtering and lookups to SubjectDao inside one transaction per
 * call. Guid and external-ID lookups turn an empty result into an exception carrying an
 * ErrorMessageKey, while the QuotaSubject lookup passes the Optional through. The external-ID
 * lookup also loads the customer's lazy collections before returning, so callers can read them
 * afterwards.
 */
package com.bridalio.vault.subject;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.vault.entitlement.EntitlementMapping;
import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;

import java.util.Optional;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SubjectAdministrationServiceImpl implements SubjectAdministrationService {

    private SubjectDao subjectDao;

    @Autowired
    public SubjectAdministrationServiceImpl(SubjectDao subjectDao) {
        this.subjectDao = subjectDao;
    }

    /**
     * Pure delegation: all criteria and paging go to the DAO unchanged.
     */
    @Override
    public FilterResult<Subject> filter(
            String name,
            String entitlementGuid,
            EntitlementType entitlementType,
            String status,
            BaseFilter filter
    ) {
        return subjectDao.filter(name, entitlementGuid, entitlementType, status, filter);
    }

    @Override
    public FilterResult<SharedSubject> filterSharedSubjects(
            String name,
            String entitlementGuid,
            EntitlementType entitlementType,
            String status,
            BaseFilter filter
    ) {
        return subjectDao.filterSharedSubjects(name, entitlementGuid, entitlementType, status, filter);
    }

    @Override
    public EntitlementMapping findEntitlementMapping(String subjectGuid) {
        // A missing mapping is reported as IllegalInputException, so the guid is treated as bad
        // input rather than as a missing entity.
        return subjectDao.findEntitlementMapping(subjectGuid)
                .orElseThrow(() -> new IllegalInputException(
                        "Entitlement mapping not found for subject guid '%s'.",
                        ErrorMessageKey.ENTITLEMENT_MAPPING_NOT_FOUND,
                        subjectGuid)
                );
    }

    @Override
    public SharedSubject findSharedSubject(String subjectGuid) {
        // An absent shared subject raises EntityNotFoundException with the INVALID_SUBJECT_GUID
        // key.
        return subjectDao.findSharedSubject(subjectGuid)
                .orElseThrow(() -> new EntityNotFoundException(
                        "Shared subject does not exist for guid '%s'.",
                        ErrorMessageKey.INVALID_SUBJECT_GUID,
                        subjectGuid
                ));
    }

    @Override
    public SharedSubject findSharedSubjectByExternalId(String externalId) {
        SharedSubject sharedSubject = subjectDao
                .findSharedSubjectByExternalId(externalId)
                .orElseThrow(() -> new EntityNotFoundException(
                        "Shared subject does not exist for external ID '%s'.",
                        ErrorMessageKey.INVALID_SUBJECT_GUID,
                        externalId
                ));
        // A shared subject may have no customer; then there is nothing to load.
        if (sharedSubject.getCustomer() != null) {
            // Forces the lazy periodic recharges and debts to load while the session is open, so
            // callers can read them after the transaction ends.
            Hibernate.initialize(sharedSubject.getCustomer().getPeriodicRecharges());
            Hibernate.initialize(sharedSubject.getCustomer().getDebts());
        }
        return sharedSubject;
    }

    /**
     * Unlike the guid variant, absence is not an error here; the caller receives the empty
     * Optional.
     */
    @Override
    public Optional<SharedSubject> findSharedSubject(QuotaSubject quotaSubject) {
        return subjectDao.findSharedSubject(quotaSubject);
    }
}
