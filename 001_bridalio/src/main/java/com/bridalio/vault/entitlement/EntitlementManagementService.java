/*
 * Declares the service contract for entitlements and the mappings that tie an entitlement to user
 * and group values. It covers lookup, counting and listing of mappings, creation, editing,
 * deletion, refresh and default marking, plus filtered listing and suggestion queries. Deletion,
 * editing, default marking and refresh take the entitlement's string id, while the counts and
 * mapping lookups take the Entitlement object itself.
 */
package com.bridalio.vault.entitlement;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;

public interface EntitlementManagementService {

	Entitlement findEntitlement(String entitlementId);

	EntitlementMapping getOrCreateUserEntitlementMapping(String userId, String groupId, Metadata metadata);

	String getUserLookupKey(String userGuid);

	long countOfAssignedUsers(Entitlement entitlement);

	long countOfAssignedGroups(Entitlement entitlement);

	long countOfEntitlementMappings(Entitlement entitlement, String value, EntitlementMappingType type);

	EntitlementTargetType getTargetTypeForEntitlement(Entitlement entitlement);

	void deleteEntitlement(String entitlementId);

	List<EntitlementMapping> findEntitlementMappings(Entitlement entitlement);

	/**
	 * Group and user mapping values arrive as separate lists. The same quota, budget and periodic
	 * recharge parameters reappear on the edit call, which adds the entitlement id and the default
	 * flag.
	 */
	Entitlement createEntitlementMappings(String summary, EntitlementTargetType targetType, List<String> groupMappingValues,
			List<String> userMappingValues, EntitlementType type, List<String> quotaIds, BigDecimal initialBudgetAmount,
			BigDecimal minimumBudgetAmount, List<Long> periodicRecharges, Metadata metadata);

	Entitlement editEntitlementMappings(String entitlementId, boolean defaultEntitlement, EntitlementTargetType targetType,
			String summary, List<String> groupMappingValues, List<String> userMappingValues, EntitlementType type, List<String> quotaIds,
			BigDecimal initialBudgetAmount, BigDecimal minimumBudgetAmount, List<Long> periodicRecharges, Metadata metadata);

	FilterResult<Entitlement> getEntitlements(String summary, EntitlementType type, BaseFilter filter);

	FilterResult<Entitlement> suggestEntitlements(String query, BaseFilter filter);

	void setDefaultEntitlement(String entitlementId);

	void refreshEntitlement(String entitlementId);
}
