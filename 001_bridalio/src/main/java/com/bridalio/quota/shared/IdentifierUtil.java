/*
 * Converts between sets of QuotaIdentifier objects, plain strings and Identifier objects by
 * streaming the input set, mapping each element and collecting a new set. Only a QuotaIdentifier's
 * name is carried over. The methods are static and share no state.
 */
package com.bridalio.quota.shared;

import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;

import java.util.Set;
import java.util.stream.Collectors;

public class IdentifierUtil {

    public static Set<Identifier> fromQuotaIdentifiersToIdentifiers(Set<QuotaIdentifier> quotaIdentifiers) {
        return quotaIdentifiers.stream()
                .map(quotaIdentifier -> new Identifier(quotaIdentifier.getName()))
                .collect(Collectors.toSet());
    }

    public static Set<Identifier> fromStringIdentifiersToIdentifiers(Set<String> stringIdentifiers) {
        return stringIdentifiers.stream()
                .map(Identifier::new)
                .collect(Collectors.toSet());
    }

    public static Set<String> toStringIdentifiers(Set<? extends Identifier> selector) {
        return selector.stream()
                .map(Identifier::getName)
                .collect(Collectors.toSet());
    }

    /**
     * Does the same mapping as fromStringIdentifiersToIdentifiers.
     */
    public static Set<Identifier> fromStringIdentifiers(Set<String> selector) {
        return selector.stream()
                .map(Identifier::new)
                .collect(Collectors.toSet());
    }
}
