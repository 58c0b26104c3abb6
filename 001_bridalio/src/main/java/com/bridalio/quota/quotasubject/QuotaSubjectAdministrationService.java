/*
 * Contract for looking up and creating quota subjects, filtering the personal or shared subjects
 * attached to a quota, reporting remaining quota per identifier set, and assigning quotas to a
 * user's subject.
 */
package com.bridalio.quota.quotasubject;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.subject.SharedSubject;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Quota subject administrations service interface definition.
 */
public interface QuotaSubjectAdministrationService {
    QuotaSubject findByGuid(String guid);

    QuotaSubject createQuotaSubject(String guid, String name, QuotaSubjectState state, Set<Quota> quotas);

    FilterResult<QuotaSubject> filterPersonalQuotaSubjects(String quotaGuid, BaseFilter filter);

    FilterResult<SharedSubject> filterSharedQuotaSubjects(String quotaGuid, BaseFilter filter);

    /**
     * Keys are the distinct identifier sets of the subject's quotas; each value is the remaining
     * amount for that set.
     */
    Map<Set<QuotaIdentifier>, BigInteger> getAvailableQuotas(String quotaSubjectGuid);

    /**
     * Creates the user's subject if it is absent, otherwise replaces its quotas.
     */
    void setUpSubjectWithQuotas(User user, List<Quota> quotas);
}
