/*
 * Transactional implementation that reads and writes quota subjects through QuotaSubjectDao and
 * asks QuotaEngineService for counters and remaining amounts. findByGuid is the strict lookup and
 * throws when a subject is missing; setUpSubjectWithQuotas queries the DAO directly so that a
 * missing subject leads to creation instead. When a subject already exists, its quota set is
 * swapped and its counters are dropped and rebuilt around the swap. getAvailableQuotas groups the
 * subject's quotas by identifier set and reports, for each group, the smallest remaining amount
 * among the quotas that match it.
 */
package com.bridalio.quota.quotasubject;

import com.google.common.collect.Sets;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.shared.Identifier;
import com.bridalio.quota.shared.exception.EntityNotFoundException;
import com.bridalio.quota.shared.exception.ErrorMessageKey;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;
import com.bridalio.quota.util.QuotaUtil;
import com.bridalio.quota.util.Validate;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.engine.quota.QuotaEngineService;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.quota.QuotaAdministrationService;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.subject.SharedSubject;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction by default; findByGuid overrides this so that
 * EntityNotFoundException does not trigger a rollback.
 */
@Transactional
class QuotaSubjectAdministrationServiceImpl implements QuotaSubjectAdministrationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuotaSubjectAdministrationServiceImpl.class);

    @Autowired
    private QuotaSubjectDao quotaSubjectDao;

    @Autowired
    private QuotaAdministrationService quotaAdministrationService;

    @Autowired
    private UserManagement userManagement;

    @Autowired
    private QuotaEngineService quotaEngineService;

    /**
     * Finds {@link QuotaSubject} by {@code guid}.
     *
     * @param guid guid of the quota subject
     * @return quota subject
     */
    @Override
    @Transactional(noRollbackFor = EntityNotFoundException.class)
    public QuotaSubject findByGuid(String guid) {
        // A blank guid fails here, before any database call.
        Validate.notBlank(guid, "guid cannot be empty");

        QuotaSubject quotaSubject = quotaSubjectDao.findByGuid(guid);
        // A null from the DAO becomes EntityNotFoundException with the guid in the message.
        // Because of noRollbackFor, an enclosing transaction stays usable if a caller catches it.
        if (quotaSubject == null) {
            throw new EntityNotFoundException("Quota subject not found for guid [%s]", ErrorMessageKey.INVALID_QUOTA_SUBJECT_GUID, guid);
        }

        return quotaSubject;
    }

    /**
     * Create and save in database quota subject.
     *
     * @param name Quota subject name.
     * @param state Quota subject state.
     * @return Newly created subject.
     */
    @Override
    public QuotaSubject createQuotaSubject(String guid, String name, QuotaSubjectState state, Set<Quota> quotas) {
        // Logged before validation, so rejected attempts still show up at debug level.
        LOGGER.debug("Attempting to create quotaSubject with [guid:{}, name:{}, state:{}]", guid, name, state);

        // Name and state are checked before guid, so when both name and guid are blank, the name
        // error is the one reported.
        validateCreateQuotaSubject(name, state);

        Validate.notBlank(guid, "guid cannot be empty");

        // The constructor stamps the creation time and keeps the given quota set without copying
        // it.
        QuotaSubject quotaSubject = new QuotaSubject(guid, name, state, quotas);

        // The same instance is returned after saving, with its composite id already set in memory.
        quotaSubjectDao.save(quotaSubject);

        LOGGER.info("Created quotaSubject with [guid:{}, name:{}, state:{}]", guid, name, state);
        return quotaSubject;
    }

    /**
     * Returns all quota subjects subscribed to a quota
     */
    @Override
    public FilterResult<QuotaSubject> filterPersonalQuotaSubjects(String quotaGuid, BaseFilter filter) {
        // The result is discarded; the DAO does the filtering. The same holds in
        // filterSharedQuotaSubjects.
        quotaAdministrationService.findQuotaByGuid(quotaGuid);
        return quotaSubjectDao.filterPersonalQuotaSubjects(quotaGuid, filter);
    }


    /**
     * Returns all shared quota subjects subscribed to a quota
     */
    @Override
    public FilterResult<SharedSubject> filterSharedQuotaSubjects(String quotaGuid, BaseFilter filter) {
        quotaAdministrationService.findQuotaByGuid(quotaGuid);
        return quotaSubjectDao.filterSharedQuotaSubjects(quotaGuid, filter);
    }

    /**
     * Set up user with quotas.
     */
    @Override
    public void setUpSubjectWithQuotas(User user, List<Quota> quotas) {
        // The user's id serves as the subject guid. Calling the DAO directly, rather than
        // findByGuid, yields null for a missing subject instead of an exception.
        QuotaSubject quotaSubject = quotaSubjectDao.findByGuid(user.getId());
        if (quotaSubject == null) {
            // For example, display name "Admin" and lookup key "adm1" produce the name "Admin
            // (adm1)".
            String name = String.format("%s (%s)", user.getDisplayName(), user.getLookupKey());
            // The list is copied into a new HashSet, so the subject owns a mutable set and
            // duplicate quotas collapse.
            createQuotaSubject(user.getId(), name, QuotaSubjectState.ENABLED, Sets.newHashSet(quotas));
        } else {
            // Order matters: the quotas are cleared and the old counters removed, then the new
            // quotas are added and fresh counters created from them, and finally the subject is
            // persisted through update.
            quotaSubject.removeAllQuotas();
            quotaEngineService.removeAllQuotaSubjectCounters(quotaSubject);
            quotaSubject.addQuotas(quotas);
            quotaEngineService.createQuotaSubjectCounters(quotaSubject);
            quotaSubjectDao.update(quotaSubject);
        }
    }

    /**
     * @return map of sets of unique identifiers and remaining quota
     */
    @Override
    public Map<Set<QuotaIdentifier>, BigInteger> getAvailableQuotas(String quotaSubjectGuid) {
        // Collects distinct identifier sets so that quotas sharing the same identifiers produce a
        // single map entry.
        Set<Set<QuotaIdentifier>> identifiersSet = new HashSet<>();
        Map<Set<QuotaIdentifier>, BigInteger> availableMap = new HashMap<>();
        // Throws EntityNotFoundException for an unknown guid, so the result is never computed for
        // a missing subject.
        QuotaSubject quotaSubject = findByGuid(quotaSubjectGuid);

        // For example, quota A and quota B with identifiers {X} and quota C with {X, Y} give two
        // keys: {X} and {X, Y}.
        for (Quota quota: quotaSubject.getQuotas()) {
            Set<QuotaIdentifier> identifiers = quota.getIdentifiers();
            if (!identifiersSet.contains(identifiers)) {
                identifiersSet.add(identifiers);
            }
        }

        for (Set<QuotaIdentifier> identifiers : identifiersSet) {
            // The value is null when no quota matches the identifier set.
            BigInteger remainingQuota = getRemainingQuota(quotaSubject, identifiers);
            availableMap.put(identifiers, remainingQuota);
        }
        return availableMap;
    }

    /**
     * Get the minimal available quota amount from all quotas which apply to given identifiers.
     *
     * @param identifiers given identifiers.
     * @return minimum available quota
     */
    private BigInteger getRemainingQuota(QuotaSubject subject, Set<? extends Identifier> identifiers) {
        // QuotaUtil.findMatching decides which of the subject's quotas apply to these identifiers;
        // each match is then looked up individually in the engine.
        Set<Quota> matching = QuotaUtil.findMatching(subject, identifiers);
        Stream<BigInteger> availableQuotaAmounts = matching.stream().map(
                quota -> quotaEngineService.getRemainingQuota(subject, quota.getGuid()));

        // For example, remaining amounts 5, 12 and 3 give 3. An empty match set gives an empty
        // Optional, which becomes null.
        Optional<BigInteger> minimumAmount = availableQuotaAmounts.min(Comparator.naturalOrder());
        return minimumAmount.orElse(null);
    }

    private void validateCreateQuotaSubject(String name, QuotaSubjectState state) {
        Validate.notBlank(name, "Name cannot be empty");
        Validate.notNull(state, "State cannot be empty");

        // Any non-null state other than REMOVED is accepted; REMOVED is rejected with
        // INVALID_STATE, because a subject reaches that state only through remove.
        Validate.isTrue(state != QuotaSubjectState.REMOVED, ErrorMessageKey.INVALID_STATE,
                "Quota subject cannot be created in REMOVED state.");
    }
}
