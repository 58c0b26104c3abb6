/*
 * Prepares an entitlement and its mappings for the detail view. The constructor wraps every
 * mapping as an EntitlementMappingModel, then builds separate user and group lists and picks a
 * target type from the mappings. After that, the getters read the entitlement directly or return
 * the prebuilt lists and their sizes.
 */
package com.bridalio.vault.web.admin.manage.entitlement.model;

import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.vault.entitlement.Entitlement;
import com.bridalio.vault.entitlement.EntitlementMapping;
import com.bridalio.vault.entitlement.EntitlementMappingType;
import com.bridalio.vault.entitlement.EntitlementTargetType;
import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.service.usermanagement.UserManagement;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Model class for {@link Entitlement}.
 */
public class EntitlementDetailModel {

	private Entitlement entitlement;
	private List<EntitlementMappingModel> allAssigned;
	private List<EntitlementMappingModel> assignedGroups;
	private List<EntitlementMappingModel> assignedUsers;
	private EntitlementTargetType targetType;

	/**
	 * The mapping list must not be null, because it is streamed three times; an empty list gives
	 * three empty lists and a null target type.
	 */
	public EntitlementDetailModel(final Entitlement entitlement, final List<EntitlementMapping> entitlementMappings,
								  final UserManagement userManagement) {
		this.entitlement = entitlement;
		// Holds every mapping whatever its type. Its wrappers are separate objects from those in
		// the group and user lists.
		this.allAssigned = ControllerUtilities.mapToModel(entitlementMappings,
				entitlementMapping -> new EntitlementMappingModel(entitlementMapping, userManagement));
		// Keeps only GROUP mappings; a mapping whose type is neither GROUP nor USER shows up only
		// in allAssigned.
		this.assignedGroups = entitlementMappings.stream()
				.filter(entitlementMapping -> entitlementMapping.getType() == EntitlementMappingType.GROUP)
				.map(entitlementMapping -> new EntitlementMappingModel(entitlementMapping, userManagement))
				.collect(Collectors.toList());
		this.assignedUsers = entitlementMappings.stream()
				.filter(entitlementMapping -> entitlementMapping.getType() == EntitlementMappingType.USER)
				.map(entitlementMapping -> new EntitlementMappingModel(entitlementMapping, userManagement))
				.collect(Collectors.toList());
		// Uses the target type of any one mapping, so the result is only fixed when all mappings
		// share one type. With no mappings it is null until setTargetType is called.
		this.targetType = entitlementMappings.stream()
				.map(EntitlementMapping::getTargetType)
				.findAny()
				.orElse(null);
	}

	public String getGuid() {
		return entitlement.getGuid();
	}

	public EntitlementType getType() {
		return entitlement.getType();
	}

	public String getSummary() {
		return entitlement.getSummary();
	}

	/**
	 * Both counts are sizes of the lists built at construction and don't change later.
	 */
	public int getCountOfAssignedGroups() {
		return this.assignedGroups.size();
	}

	public int getCountOfAssignedUsers() {
		return this.assignedUsers.size();
	}

	public List<EntitlementMappingModel> getAllAssigned() {
		return allAssigned;
	}

	public List<EntitlementMappingModel> getAssignedGroups() {
		return assignedGroups;
	}

	public List<EntitlementMappingModel> getAssignedUsers() {
		return assignedUsers;
	}

	public EntitlementTargetType getTargetType() {
		return targetType;
	}

	public void setTargetType(final EntitlementTargetType targetType) {
		this.targetType = targetType;
	}
}
