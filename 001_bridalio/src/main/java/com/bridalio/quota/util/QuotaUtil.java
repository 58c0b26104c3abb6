/*
 * Selects the quotas of a subject that apply to a request: a quota applies when every identifier
 * name it carries also appears among the request's identifier names. Matching is by name only, and
 * extra request identifiers don't prevent a match.
 */
package com.bridalio.quota.util;

import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.shared.Identifier;
import com.bridalio.vault.quota.Quota;

import java.util.Set;
import java.util.stream.Collectors;

public class QuotaUtil {

    /**
     * Finds quotas that are matching requestIdentifiers
     *
     * @param quotaSubject
     * @param requestIdentifiers
     * @return Set of quotas that fit requestIdentifiers
     */
    public static Set<Quota> findMatching(QuotaSubject quotaSubject, Set<? extends Identifier> requestIdentifiers) {
        Validate.notNull(quotaSubject, "quotaSubject must not be null");
        Validate.notEmpty(requestIdentifiers, "requestIdentifiers must not be empty");

        Set<String> requestIdentifierNames = requestIdentifiers
                .stream()
                .map(identifier -> identifier.getName())
                .collect(Collectors.toSet());

        Set<Quota> quotas = quotaSubject.getQuotas();
        return quotas
                .stream()
                .filter(quota -> requestContainsAllQuotaIdentifiers(quota, requestIdentifierNames))
                .collect(Collectors.toSet());
    }

    private static boolean requestContainsAllQuotaIdentifiers(Quota quota, Set<String> requestIdentifierNames) {
        // A quota without identifiers is rejected here; otherwise the subset test on its empty
        // name set would let it match every request.
        Validate.notEmpty(quota.getIdentifiers(), "Identifiers from quota cannot be empty");
        Set<String> quotaIdentifierNames = quota.getIdentifiers().stream()
                .map(identifier -> identifier.getName())
                .collect(Collectors.toSet());
        // Example: request names {a, b, c} match a quota with {a, c} but not one with {a, d}.
        return requestIdentifierNames.containsAll(quotaIdentifierNames);
    }
}
