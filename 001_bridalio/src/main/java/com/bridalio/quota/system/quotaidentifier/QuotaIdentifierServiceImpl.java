/*
 * Spring service that runs every public method in a transaction and hands each call to
 * QuotaIdentifierDao. Most methods pass straight through to the DAO. The methods with logic check
 * names against existing identifiers before creating new ones with random GUIDs, and check that no
 * quota uses an identifier before deleting it. The only state is the DAO, which is injected once
 * through the constructor.
 */
package com.bridalio.quota.system.quotaidentifier;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.utilities.Preconditions;
import com.bridalio.quota.shared.Identifier;
import com.bridalio.vault.engine.quota.QuotaOperationResult;
import com.bridalio.vault.util.pageSupport.BasicFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional

class QuotaIdentifierServiceImpl implements QuotaIdentifierService {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuotaIdentifierServiceImpl.class);

	private QuotaIdentifierDao quotaIdentifierDao;

	@Autowired
	public QuotaIdentifierServiceImpl(QuotaIdentifierDao quotaIdentifierDao) {
		Preconditions.requireNotNull(quotaIdentifierDao, "quotaIdentifierDao is null");
		this.quotaIdentifierDao = quotaIdentifierDao;
	}

	@Override
	public Set<QuotaIdentifier> convertToQuotaIdentifiers(Set<? extends Identifier> identifiers) {
		// An empty input gives an empty set, and lookups that return equal objects collapse to one
		// entry.
		Set<QuotaIdentifier> ret = new HashSet<QuotaIdentifier>();
		for (Identifier identifier : identifiers) {
			QuotaIdentifier quotaIdentifier = quotaIdentifierDao.findByName(identifier.getName());
			// Conversion stops at the first unknown name, so it either returns a full result or
			// throws.
			if (quotaIdentifier == null) {
				throw new InvalidQuotaIdentifierException(identifier.getName());
			}
			ret.add(quotaIdentifier);
		}
		return ret;
	}

	@Override
	public List<QuotaIdentifier> findAll() {
		return quotaIdentifierDao.getAllKnownIdentifiers();
	}

	@Override
	public FilterResult<QuotaIdentifier> filter(BaseFilter filter) {
		return quotaIdentifierDao.filter(filter);
	}

	@Override
	public FilterResult<QuotaIdentifier> suggestQuotaIdentifiers(String query, BasicFilter filter) {
		return quotaIdentifierDao.suggestQuotaIdentifiers(query, filter);
	}

	@Override
	public void addQuotaIdentifiers(String quotaIdentifierNames) {
		// Splitting is on single spaces only, so repeated spaces yield empty strings, which the
		// blank check below drops.
		final List<String> newIdentifierStrings = Lists.newArrayList(quotaIdentifierNames.split(" "));

		final List<QuotaIdentifier> quotaIdentifiers = quotaIdentifierDao.findAll();
		// Existing names are read once into a set so each candidate check is a lookup rather than
		// a DAO query.
		final Set<String> quotaIdentifierStrings = quotaIdentifiers.stream()
				.map(quotaIdentifier -> quotaIdentifier.getName())
				.collect(Collectors.toSet());

		final Stream<String> identifiersToCreate = newIdentifierStrings.stream()
				.distinct()
				.filter(identifierString -> !quotaIdentifierStrings.contains(identifierString)
						&& !StringUtils.isBlank(identifierString));

		identifiersToCreate.forEach(identifierString -> {
			createQuotaIdentifier(identifierString);
			LOGGER.info("Quota identifier {} has been created.", identifierString);
		});
	}

	@Override
	public QuotaOperationResult createQuotaIdentifier(String name) {
		// A new random GUID is generated for each call, and the name is saved as it is given.
		quotaIdentifierDao.save(QuotaIdentifier.ofGuidAndName(UUID.randomUUID().toString(), name));
		LOGGER.info("Quota identifier {} has been created.", name);
		return QuotaOperationResult.ok();
	}

	@Override
	public void removeQuotaIdentifiers(List<String> quotaIdentifiersGuids) {
		final List<QuotaIdentifier> quotaIdentifiers = quotaIdentifierDao.findByGuids(quotaIdentifiersGuids);

		quotaIdentifiers.forEach((QuotaIdentifier quotaIdentifier) -> {
			checkIdentifierNotUsed(quotaIdentifier);

			// The entity's delete() is called and the change is then written through update().
			quotaIdentifier.delete();
			quotaIdentifierDao.update(quotaIdentifier);
			LOGGER.info("Quota identifiers {}[{}] has been deleted.", quotaIdentifier.toString(), quotaIdentifier.getGuid());
		});

		// Flushing sends the pending updates to the database before the method returns.
		quotaIdentifierDao.flush();
	}

	@Override
	public QuotaIdentifier find(String name) {
		return quotaIdentifierDao.findByName(name);
	}

	private void checkIdentifierNotUsed(QuotaIdentifier quotaIdentifier) throws DeleteUsedQuotaIdentifierException {
		// Any nonzero count blocks deletion; only an identifier no quota references may be
		// deleted.
		long cnt = quotaIdentifierDao.countQuotasUsingIdentifier(quotaIdentifier);

		if (cnt != 0) {
			throw new DeleteUsedQuotaIdentifierException();
		}
	}

}
