/*
 * Operations on quota identifiers: look them up, list them, filter and suggest them, create them
 * singly or from a space-separated string, and delete them by GUID. Names are how identifiers get
 * looked up and kept unique, and GUIDs are how they get deleted.
 */
package com.bridalio.quota.system.quotaidentifier;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.quota.shared.Identifier;
import com.bridalio.vault.engine.quota.QuotaOperationResult;
import com.bridalio.vault.util.pageSupport.BasicFilter;

import java.util.List;
import java.util.Set;

public interface QuotaIdentifierService {

	/**
	 * Maps each incoming Identifier to the stored quota identifier of the same name.
	 */
	Set<QuotaIdentifier> convertToQuotaIdentifiers(Set<? extends Identifier> identifiers);

	List<QuotaIdentifier> findAll();

	FilterResult<QuotaIdentifier> filter(BaseFilter filter);

	FilterResult<QuotaIdentifier> suggestQuotaIdentifiers(String query, BasicFilter filter);

	void removeQuotaIdentifiers(List<String> quotaIdentifierGuids);

	/**
	 * The argument is one string of names separated by spaces, not a list.
	 */
	void addQuotaIdentifiers(String quotaIdentifierNames);

	QuotaOperationResult createQuotaIdentifier(String name);

	QuotaIdentifier find(String name);

}
