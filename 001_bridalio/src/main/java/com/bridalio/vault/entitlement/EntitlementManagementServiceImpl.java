/*
 * Creates, edits, deletes and resolves entitlements of type QUOTA, PAYMENT, UNLIMITED or NONE, and
 * the mappings that attach them to cost-center group ids, to individual user ids, or to the
 * wildcard group that holds the default. A user's effective mapping is resolved as their USER
 * mapping, then their group's mapping, then the wildcard, and the result is stored as a
 * UserToEntitlementMapping row. When mappings change, affected users are resolved again. For
 * PERSONAL targets, and subject to the account-creation flag, their quota subjects or customers
 * are created or rewritten through the quota and customer administration services; SHARED targets
 * get one SharedSubject per group instead. An edit either updates an entitlement in place or, when
 * its type, quotas, recharges or minimum balance differ, deletes it and builds a replacement.
 * Writes are flushed at fixed points so constraint violations surface inside the try blocks that
 * turn them into IllegalInputException.
 */
package com.bridalio.vault.entitlement;

import static com.bridalio.vault.exception.ErrorMessageKey.BLANK_ARGUMENT;
import static com.bridalio.vault.exception.ErrorMessageKey.ENTITLEMENT_NOT_FOUND;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_CUSTOMER_GUID;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_ENTITLEMENT_DATA;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_ENTITLEMENT_SUMMARY;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_GROUP_MAPPING_VALUE;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_QUOTA_GUIDS;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_RECHARGE_ID;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_USER_GUID;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_USER_LOOKUP_KEY;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_VALUE;
import static com.bridalio.vault.exception.ErrorMessageKey.NULL_ARGUMENT;
import static com.bridalio.vault.util.configuration.ConfigurationProperties.ON_DEMAND_PAYMENT_ACCOUNT_CREATION;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.gettext.L10n;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.quotasubject.QuotaSubjectAdministrationService;
import com.bridalio.quota.quotasubject.QuotaSubjectState;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.usermanagement.PagedResponse;
import com.bridalio.vault.domain.usermanagement.PaginationData;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.engine.quota.QuotaEngineService;
import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.EntitlementNotFoundException;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.service.usermanagement.UserNotFoundException;
import com.bridalio.vault.subject.SharedSubject;
import com.bridalio.vault.subject.SubjectType;
import com.bridalio.vault.util.TriConsumer;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ApplicationConfiguration;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs inside a Spring transaction. Private helpers called from them run in
 * the caller's transaction, so the DAO flushes and clears made during one call act on a single
 * persistence session.
 */
@Transactional
class EntitlementManagementServiceImpl implements EntitlementManagementService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntitlementManagementServiceImpl.class);
    /**
     * Multiplier that turns a new non-USER mapping's generated id into its priority: a mapping
     * saved with id 7 gets priority 700. USER mappings are given no priority by this class.
     */
    private static final int NEW_ENTITLEMENT_ID_TO_PRIORITY_COEFFICIENT = 100;
    // Group id of the mapping that holds the default entitlement.
    private static final String WILD_CARD_GROUP_ID = "*";

    /**
     * Gates subject creation in createSubjectsIfAllowed, refreshEntitlement,
     * updateEntitlementMappings and the payment branch of updateSubjectFromUI. Quota setup in
     * updateSubjectFromUI, and updateSubject as a whole, run regardless of it.
     */
    private boolean createAccountsWhenEntitlementChanges;
    /**
     * Number of users requested per page when cost-center members are loaded page by page in
     * getUsersForGroupsFromSafeQ6; the other user-loading path does not use it.
     */
    private int pageSize;
    private EntitlementDao entitlementDao;
    private UserManagement userManagement;
    private QuotaSubjectAdministrationService quotaSubjectAdministrationService;
    private CustomerAdministrationService customerAdministrationService;
    private ConfigurationService configuration;
    private QuotaEngineService quotaEngineService;
    private ApplicationConfiguration applicationConfiguration;

    /**
     * Both property placeholders carry defaults after the colon, so a missing feature flag means
     * true and a missing page size means 500.
     */
    @Autowired
    EntitlementManagementServiceImpl(EntitlementDao entitlementDao, UserManagement userManagement,
                                     CustomerAdministrationService customerAdministrationService,
                                     QuotaSubjectAdministrationService quotaSubjectAdministrationService,
                                     ConfigurationService configuration, QuotaEngineService quotaEngineService,
                                     ApplicationConfiguration applicationConfiguration,
                                     @Value("${feature.entitlement.create-accounts-when-entitlement-changes:true}")
                                             boolean createAccountsWhenEntitlementChanges,
                                     @Value("${sos.pagination.page-size:500}") int pageSize) {
        this.entitlementDao = entitlementDao;
        this.userManagement = userManagement;
        this.customerAdministrationService = customerAdministrationService;
        this.quotaSubjectAdministrationService = quotaSubjectAdministrationService;
        this.configuration = configuration;
        this.quotaEngineService = quotaEngineService;
        this.applicationConfiguration = applicationConfiguration;
        this.createAccountsWhenEntitlementChanges = createAccountsWhenEntitlementChanges;
        this.pageSize = pageSize;
    }

    /**
     * Initializes the lazy recharge or quota collection before returning, so callers can read it
     * once the read-only transaction has ended. A null result from the DAO passes through
     * unchanged, because instanceof is false for null.
     */
    @Override
    @Transactional(readOnly = true)
    public Entitlement findEntitlement(String entitlementGuid) {
        Entitlement entitlement = entitlementDao.findEntitlement(entitlementGuid);
        if (entitlement instanceof PaymentEntitlement) {
            Hibernate.initialize(((PaymentEntitlement) entitlement).getRecharges());
        }
        if (entitlement instanceof QuotaEntitlement) {
            Hibernate.initialize(((QuotaEntitlement) entitlement).getQuotas());
        }
        return entitlement;
    }

    /**
     * Resolves the user in user management first and fails with INVALID_USER_GUID if the id is
     * unknown. It passes the non-UI updateSubject callback, whose payment handling consults the
     * on-demand payment account setting.
     */
    @Override
    public EntitlementMapping getOrCreateUserEntitlementMapping(String userId, String groupId, Metadata metadata) {
        User user = getUserForGuid(userId).orElseThrow(() -> new EntityNotFoundException(
            "User for id [%s] has not been found in a user management", INVALID_USER_GUID, userId));
        return getOrCreateUserEntitlementMapping(user, groupId, this::updateSubject, metadata);
    }

    /**
     * When the user is missing this returns a translated not-found message instead of a lookup
     * key, so the caller receives display text in either case. Objects.toString renders a null
     * guid as the text null.
     */
    @Override
    public String getUserLookupKey(String userGuid) {
        User user = this.userManagement.getUserById(userGuid);
        if (user == null) {
            return L10n.tr(L10n.messageId("User with GUID {0} not found."), Objects.toString(userGuid));
        }
        return user.getLookupKey();
    }

    @Override
    public long countOfAssignedUsers(Entitlement entitlement) {
        return entitlementDao.countOfAssignedUsers(entitlement);
    }

    @Override
    public long countOfAssignedGroups(Entitlement entitlement) {
        return entitlementDao.countOfAssignedGroups(entitlement);
    }

    /**
     * assignedTo may be a group id or a username, so it is expanded into the raw value plus the
     * matching user's id when one exists. A blank assignedTo yields an empty value list, and a
     * null mappingType yields an empty type list.
     */
    @Override
    public long countOfEntitlementMappings(Entitlement entitlement, String assignedTo,
                                           EntitlementMappingType mappingType) {
        List<String> mappingValues = getAllPossibleMappingValues(assignedTo);
        List<EntitlementMappingType> mappingTypes = getEntitlementMappingType(mappingType);
        return entitlementDao.countOfEntitlementMappings(entitlement, mappingValues, mappingTypes);
    }

    /**
     * Takes the target type of whichever mapping comes first, because the create paths here give
     * all mappings of one entitlement the same target. An entitlement with no mappings yields
     * null.
     */
    @Override
    public EntitlementTargetType getTargetTypeForEntitlement(Entitlement entitlement) {
        return findEntitlementMappings(entitlement).stream()
            .map(EntitlementMapping::getTargetType)
            .findAny()
            .orElse(null);
    }

    /**
     * Mappings are read before the delete because deleteWholeEntitlement removes them.
     * setNewEntitlement then uses that snapshot to send the users of the removed mappings to
     * whatever mapping now applies to them.
     */
    @Override
    public void deleteEntitlement(String entitlementGuid) {
        List<EntitlementMapping> oldMappings = findEntitlementMappings(findEntitlement(entitlementGuid));
        deleteWholeEntitlement(entitlementGuid);
        setNewEntitlement(oldMappings);
    }

    @Override
    public List<EntitlementMapping> findEntitlementMappings(Entitlement entitlement) {
        return entitlementDao.getEntitlementMappings(entitlement);
    }

    /**
     * Validation runs before any write. The explicit flushes inside the try make the database
     * report unique-constraint violations here, where they become an IllegalInputException, rather
     * than at commit after this method has returned.
     */
    @Override
    public Entitlement createEntitlementMappings(String summary, EntitlementTargetType targetType,
                                                 List<String> groupMappingValues, List<String> userMappingValues,
                                                 EntitlementType type, List<String> quotas, BigDecimal initialBalance,
                                                 BigDecimal minimumBalance, List<Long> periodicRecharges,
                                                 Metadata metadata) {
        validateEntitlement(summary, targetType, groupMappingValues, userMappingValues, quotas, initialBalance,
            minimumBalance, type);

        try {
            Entitlement entitlement = createEntitlement(summary, type, quotas, initialBalance, minimumBalance,
                periodicRecharges);
            createEntitlementMappings(targetType, groupMappingValues, userMappingValues, type, quotas, initialBalance,
                minimumBalance, periodicRecharges, entitlement, metadata);
            // Mappings must be written before subjects are processed, because
            // processSubjectsWithUserLookupKeys looks each new mapping up by group id or user id
            // and throws INVALID_VALUE when it cannot find it.
            entitlementDao.flush();
            createSubjectsIfAllowed(targetType, groupMappingValues, userMappingValues, type, quotas, initialBalance,
                minimumBalance, periodicRecharges, metadata);
            entitlementDao.flush();

            // Null quota or recharge lists are logged as none instead of being joined.
            LOGGER.info("Created new entitlement with guid:'{}', type:'{}', assignedQuotas:'{}', initialBalance:'{}', " +
                    "minimumBalance:'{}', periodicRecharges:'{}'", entitlement.getGuid(), entitlement.getType(),
                (quotas != null) ? Joiner.on(",").join(quotas) : "none",
                initialBalance, minimumBalance, (periodicRecharges != null) ? Joiner.on(",").join(periodicRecharges) :
                    "none");
            return entitlement;
        } catch (DataIntegrityViolationException e) {
            throw new IllegalInputException("Duplicate summary, group id or username", INVALID_ENTITLEMENT_DATA);
        }
    }

    /**
     * The default entitlement is edited through a separate path that ignores targetType and both
     * mapping value lists, because it keeps a single wildcard mapping.
     */
    @Override
    public Entitlement editEntitlementMappings(String entitlementGuid, boolean defaultEntitlement,
                                               EntitlementTargetType targetType, String summary,
                                               List<String> groupMappingValues, List<String> userMappingValues,
                                               EntitlementType type, List<String> quotaGuids, BigDecimal initialBalance,
                                               BigDecimal minimumBalance, List<Long> periodicRecharges,
                                               Metadata metadata) {
        if (!defaultEntitlement) {
            return editNonDefaultEntitlement(entitlementGuid, targetType, summary, groupMappingValues,
                userMappingValues, type, quotaGuids, initialBalance, minimumBalance, periodicRecharges, metadata);
        }
        return editDefaultEntitlement(entitlementGuid, summary, type, quotaGuids, initialBalance, minimumBalance,
            periodicRecharges, metadata);
    }

    @Override
    public FilterResult<Entitlement> getEntitlements(String summary, EntitlementType type, BaseFilter filter) {
        return entitlementDao.getEntitlements(summary, type, filter);
    }

    @Override
    public FilterResult<Entitlement> suggestEntitlements(String query, BaseFilter filter) {
        return entitlementDao.suggestEntitlements(query, filter);
    }

    /**
     * The guid is treated as a user id. An UnknownUser carrying it is resolved against the
     * wildcard group, which creates or repoints that id's stored row to its USER mapping or to the
     * default. The UI callback first checks that the id exists in user management before touching
     * quota or payment subjects.
     */
    @Override
    public void setDefaultEntitlement(String guid) {
        getOrCreateUserEntitlementMappingFromUI(new UnknownUser(guid), WILD_CARD_GROUP_ID);
    }

    /**
     * Work is done only when account creation is enabled and the first mapping is PERSONAL. A
     * SHARED entitlement is logged as refreshed without any change. The entitlement is expected to
     * have at least one mapping, since get(0) reads the first one.
     */
    @Override
    public void refreshEntitlement(String entitlementGuid) {
        LOGGER.debug("Attempting to refresh entitlement [{}].", entitlementGuid);
        List<EntitlementMapping> mappings = this.findEntitlementMappings(findEntitlement(entitlementGuid));
        if (this.createAccountsWhenEntitlementChanges &&
            mappings.get(0).getTargetType() == EntitlementTargetType.PERSONAL) {
            refreshEntitlement(mappings);
        }
        LOGGER.info("Entitlement [{}] has been refreshed.", entitlementGuid);
    }

    /**
     * Variant used by the bulk remapping paths. It applies updateSubjectFromUI and ypsGuiMetadata
     * in place of caller-supplied metadata.
     */
    private EntitlementMapping getOrCreateUserEntitlementMappingFromUI(User user, String groupId) {
        return getOrCreateUserEntitlementMapping(user, groupId, this::updateSubjectFromUI, Metadata.ypsGuiMetadata());
    }

    /**
     * Resolution order is the user's USER mapping, then the mapping for groupId, then the wildcard
     * default. If no UserToEntitlementMapping row exists for the user, one is created. If a row
     * exists but points to an entitlement with another guid, it is repointed. A row that already
     * points to the same entitlement is left alone, so repeated calls add no rows. Subjects are
     * updated only when the resolved mapping is PERSONAL, and when repointing the previous mapping
     * must be PERSONAL too.
     */
    private EntitlementMapping getOrCreateUserEntitlementMapping(User user, String groupId,
                                                         TriConsumer<EntitlementMapping, User, Metadata> updateSubject,
                                                                 Metadata metadata) {
        EntitlementMapping entitlementMapping = entitlementDao.getEntitlementMappingForUser(user.getId())
            .orElse(getEntitlementMappingForGroup(groupId));
        Optional<UserToEntitlementMapping> userToEntitlementMapping =
            entitlementDao.findUserToEntitlementMapping(user.getId());
        if (!userToEntitlementMapping.isPresent()) {
            UserToEntitlementMapping newUserToEntitlementMapping =
                createUserToEntitlementMapping(user.getId(), entitlementMapping);
            if (entitlementMapping.getTargetType() == EntitlementTargetType.PERSONAL &&
                newUserToEntitlementMapping.getEntitlementMapping().getTargetType() ==
                EntitlementTargetType.PERSONAL) {
                updateSubject.accept(newUserToEntitlementMapping.getEntitlementMapping(), user, metadata);
            }
        } else if (isEntitlementChanged(userToEntitlementMapping.get().getEntitlementMapping(), entitlementMapping)) {
            if (entitlementMapping.getTargetType() == EntitlementTargetType.PERSONAL &&
                userToEntitlementMapping.get().getEntitlementMapping().getTargetType() ==
                EntitlementTargetType.PERSONAL) {
                // The subject update runs before the row is repointed, so an exception from it
                // leaves the row pointing at its old mapping.
                updateSubject.accept(entitlementMapping, user, metadata);
            }
            userToEntitlementMapping.get().setEntitlementMapping(entitlementMapping);
            entitlementDao.update(userToEntitlementMapping.get());
        }
        return entitlementMapping;
    }

    /**
     * Reconciles each numeric GROUP mapping with current cost-center membership; users holding a
     * USER mapping on this entitlement are left out of both sides. Example: group 12 now has users
     * A, B and C, stored rows for its mapping name A and D, and C has a USER mapping. Then current
     * is A, B, stored is A, D, newUsers is B and oldUserIds is D. Rows for B and D are deleted, B
     * is resolved again, and D is re-resolved to wherever it now belongs.
     */
    private void refreshEntitlement(List<EntitlementMapping> mappings) {
        List<String> userMappingValues = mappings.stream().filter(m -> m.getType() == EntitlementMappingType.USER)
            .map(EntitlementMapping::getValue).collect(Collectors.toList());

        for (EntitlementMapping group : mappings) {
            // The wildcard mapping is skipped because its value is not a cost-center id and would
            // fail Long.valueOf in the group user lookup.
            if (group.getType() != EntitlementMappingType.GROUP || WILD_CARD_GROUP_ID.equals(group.getValue())) {
                continue;
            }
            List<User> allNewGroupUsers = getUsersForGroup(group.getValue()).stream()
                .filter(user -> !userMappingValues.contains(user.getId()))
                .collect(Collectors.toList());
            List<String> allNewGroupUserIds = allNewGroupUsers.stream().map(User::getId).collect(Collectors.toList());
            List<String> allOldGroupUsers = entitlementDao.findUserToEntitlementMappings(group)
                .stream().map(UserToEntitlementMapping::getUserId)
                .filter(userId -> !userMappingValues.contains(userId))
                .collect(Collectors.toList());
            List<User> newUsers = allNewGroupUsers.stream()
                .filter(user -> !allOldGroupUsers.contains(user.getId()))
                .collect(Collectors.toList());
            List<String> newUserIds = newUsers.stream().map(User::getId).collect(Collectors.toList());
            List<String> oldUserIds = allOldGroupUsers.stream()
                .filter(userId -> !allNewGroupUserIds.contains(userId))
                .collect(Collectors.toList());

            // Order matters: the stale rows of both user sets are deleted and the session cleared
            // before resolution, so getOrCreateUserEntitlementMapping finds no row for these users
            // and creates a fresh one.
            removeOldMappingForNewOldUsers(newUserIds, oldUserIds);
            createMappingForNewUsers(newUsers);
            remapUnusedUsers(oldUserIds);
        }
    }

    /**
     * The flush pushes the deletion to the database before later queries run, and clear detaches
     * cached entities so stale UserToEntitlementMapping instances are not reused afterwards.
     */
    private void removeOldMappingForNewOldUsers(List<String> newUserIds, List<String> oldUserIds) {
        entitlementDao.removeUserToEntitlementMappingsByUserIds(joinTwoLists(newUserIds, oldUserIds));
        entitlementDao.flush();
        entitlementDao.clear();
    }

    /**
     * New members are resolved by their own cost-center id from user management, which can differ
     * from the group value being refreshed. The USER mapping and default fallback still apply.
     */
    private void createMappingForNewUsers(List<User> newUsers) {
        for (User user : newUsers) {
            getOrCreateUserEntitlementMappingFromUI(user, user.getCostCenterId());
        }
    }

    /**
     * Users no longer in the group are re-resolved by their current cost center. Ids that user
     * management does not know are skipped, and their rows stay deleted.
     */
    private void remapUnusedUsers(List<String> oldUserIds) {
        for (String oldUserId : oldUserIds) {
            Optional<User> userOptional = getUserForGuid(oldUserId);
            if (userOptional.isPresent()) {
                User user = userOptional.get();
                getOrCreateUserEntitlementMappingFromUI(user, user.getCostCenterId());
            }
        }
    }

    /**
     * SHARED targets already had their subjects processed in createSharedEntitlementMappings, so
     * only PERSONAL targets are handled here, and only when account creation is enabled.
     */
    private void createSubjectsIfAllowed(EntitlementTargetType targetType, List<String> groupMappingValues,
                                         List<String> userMappingValues, EntitlementType type, List<String> quotas,
                                         BigDecimal initialBalance, BigDecimal minimumBalance,
                                         List<Long> periodicRecharges, Metadata metadata) {
        if (createAccountsWhenEntitlementChanges && targetType == EntitlementTargetType.PERSONAL) {
            processSubjectsWithUserLookupKeys(groupMappingValues, userMappingValues, type, quotas, initialBalance,
                minimumBalance, periodicRecharges, metadata);
        }
    }

    /**
     * Dependents are removed first: stored user rows, the shared subjects of GROUP mappings, and
     * then the mappings. The entitlement itself goes last and is flushed so the removal is visible
     * to later lookups in the same call.
     */
    private void deleteWholeEntitlement(String entitlementGuid) {
        Entitlement entitlement = findEntitlement(entitlementGuid);
        List<EntitlementMapping> entitlementMappings = findEntitlementMappings(entitlement);
        removeEntitlementMappingRelations(entitlementMappings);
        entitlementDao.delete(entitlement);
        entitlementDao.flush();
        LOGGER.info("Entitlement has been deleted. guid:'{}'", entitlementGuid);
    }

    /**
     * Works like deleteWholeEntitlement, except that only groups listed in unused lose their
     * shared subjects. Subjects of groups that stay on the edited entitlement survive, so
     * processSharedSubjects can attach them to the replacement.
     */
    private void deleteWholeSharedEntitlementForEdit(String entitlementGuid,
                                                     List<EntitlementMapping> unused) {
        Entitlement entitlement = findEntitlement(entitlementGuid);
        List<EntitlementMapping> entitlementMappings = findEntitlementMappings(entitlement);
        removeSharedEntitlementMappingRelations(entitlementMappings, unused);
        entitlementDao.delete(entitlement);
        entitlementDao.flush();
        LOGGER.info("Entitlement has been deleted. guid:'{}'", entitlementGuid);
    }

    /**
     * Passing empty new-value lists makes every old mapping of the given kind count as unused.
     * PERSONAL and SHARED group mappings are combined, so members of either kind of group are
     * re-resolved; of the user mappings, only PERSONAL ones are re-resolved one user at a time.
     */
    private void setNewEntitlement(List<EntitlementMapping> oldMappings) {
        List<EntitlementMapping> unusedGroupMappings = getUnusedEntitlementMappings(oldMappings,
            Lists.newArrayList(), EntitlementMappingType.GROUP, EntitlementTargetType.PERSONAL);
        List<EntitlementMapping> unusedSharedGroupMappings = getUnusedEntitlementMappings(oldMappings,
                Lists.newArrayList(), EntitlementMappingType.GROUP, EntitlementTargetType.SHARED);
        List<EntitlementMapping> unusedUserMappings = getUnusedEntitlementMappings(oldMappings,
            Lists.newArrayList(), EntitlementMappingType.USER, EntitlementTargetType.PERSONAL);
        updateEntitlementForUnused(joinTwoLists(unusedGroupMappings, unusedSharedGroupMappings), unusedUserMappings);
    }

    /**
     * PERSONAL mappings are written without touching subjects here. SHARED mappings also have
     * their shared subjects processed at once.
     */
    private void createEntitlementMappings(EntitlementTargetType targetType, List<String> groupMappingValues,
                                           List<String> userMappingValues, EntitlementType type, List<String> quotas,
                                           BigDecimal initialBalance, BigDecimal minimumBalance,
                                           List<Long> periodicRecharges, Entitlement entitlement, Metadata metadata) {
        if (targetType == EntitlementTargetType.PERSONAL) {
            createPersonalEntitlementMappings(groupMappingValues, userMappingValues, entitlement);
        } else {
            createSharedEntitlementMappings(groupMappingValues, type, quotas, initialBalance, minimumBalance,
                periodicRecharges, entitlement, metadata);
        }
    }

    /**
     * The lookup and null check run before the update so a missing entitlement is reported with
     * its guid; updateDefaultEntitlement then loads it again. A unique-key clash on the
     * replacement is reported as a duplicate summary.
     */
    private Entitlement editDefaultEntitlement(String entitlementGuid, String summary, EntitlementType type,
                                               List<String> quotaGuids, BigDecimal initialBalance,
                                               BigDecimal minimumBalance, List<Long> periodicRecharges,
                                               Metadata metadata) {
        Validate.notBlank(entitlementGuid, "entitlementGuid cannot be empty");
        validateDefaultEntitlement(summary, quotaGuids, initialBalance, minimumBalance, type);
        Entitlement entitlement = findEntitlement(entitlementGuid);
        Validate.notNull(entitlement, "entitlement for guid '%s' not found", entitlementGuid);
        try {
            return updateDefaultEntitlement(entitlementGuid, summary, type, quotaGuids, initialBalance,
                minimumBalance, periodicRecharges, metadata);
        } catch (DataIntegrityViolationException e) {
            throw new IllegalInputException("Duplicate summary", INVALID_ENTITLEMENT_SUMMARY);
        }
    }

    /**
     * Validation precedes the lookup. validateEntitlementUpdate rejects any change of target type,
     * so the code after it can assume the old and new targets match.
     */
    private Entitlement editNonDefaultEntitlement(String entitlementGuid, EntitlementTargetType targetType,
                                                  String summary, List<String> groupMappingValues,
                                                  List<String> userMappingValues, EntitlementType type,
                                                  List<String> quotaGuids, BigDecimal initialBalance,
                                                  BigDecimal minimumBalance, List<Long> periodicRecharges,
                                                  Metadata metadata) {
        Validate.notBlank(entitlementGuid, "entitlementGuid cannot be empty");
        validateEntitlement(summary, targetType, groupMappingValues, userMappingValues, quotaGuids, initialBalance,
            minimumBalance, type);
        Entitlement entitlement = findEntitlement(entitlementGuid);
        validateEntitlementUpdate(entitlementGuid, targetType, entitlement);
        try {
            if (targetType == EntitlementTargetType.PERSONAL) {
                return editPersonalEntitlement(summary, getEntitlementTarget(entitlement), groupMappingValues,
                    userMappingValues, type, quotaGuids, initialBalance, minimumBalance, periodicRecharges, entitlement,
                    metadata);
            }
            return editSharedEntitlement(summary, groupMappingValues, type, quotaGuids, initialBalance, minimumBalance,
                periodicRecharges, entitlement, metadata);
        } catch (DataIntegrityViolationException e) {
            throw new IllegalInputException("Duplicate summary, group id or username", INVALID_ENTITLEMENT_DATA);
        }

    }

    /**
     * The null check comes first because getEntitlementTarget dereferences the entitlement to read
     * its mappings.
     */
    private void validateEntitlementUpdate(String entitlementGuid, EntitlementTargetType targetType,
                                           Entitlement entitlement) {
        Validate.notNull(entitlement, "entitlement for guid '%s' not found", entitlementGuid);
        Validate.isTrue(getEntitlementTarget(entitlement) == targetType, ErrorMessageKey.INVALID_ARGUMENT, "Cannot " +
            "change entitlement target type");
    }

    /**
     * Reads the first mapping; an entitlement without mappings makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private EntitlementTargetType getEntitlementTarget(Entitlement entitlement) {
        return findEntitlementMappings(entitlement).get(0).getTargetType();
    }

    /**
     * Changes that alter what each user holds trigger a full recreate, which also rebuilds
     * subjects. Changes to summary, initial balance or the mapping lists alone are applied in
     * place.
     */
    private Entitlement editPersonalEntitlement(String summary, EntitlementTargetType oldTarget,
                                                List<String> groupMappingValues, List<String> userMappingValues,
                                                EntitlementType type, List<String> quotaGuids,
                                                BigDecimal initialBalance, BigDecimal minimumBalance,
                                                List<Long> periodicRecharges, Entitlement entitlement,
                                                Metadata metadata) {
        if (isEntitlementEligibleToRecreate(type, quotaGuids, minimumBalance, periodicRecharges, oldTarget,
            EntitlementTargetType.PERSONAL, entitlement)) {
            return recreateEntitlement(entitlement.getGuid(), summary, groupMappingValues, userMappingValues, type,
                quotaGuids, initialBalance, minimumBalance, periodicRecharges, metadata);
        }

        return updateEntitlementMappings(summary, groupMappingValues, userMappingValues, type, quotaGuids,
            initialBalance, minimumBalance, periodicRecharges, entitlement, metadata);
    }

    /**
     * The checks run in order and stop at the first true. This matters because the quota and
     * payment checks load quotas or recharges from the DAO and throw on missing ids. Example: a
     * QUOTA entitlement edited to PAYMENT returns true at the first check without ever calling
     * getQuotas.
     */
    private boolean isEntitlementEligibleToRecreate(EntitlementType type, List<String> quotaGuids,
                                                    BigDecimal minimumBalance, List<Long> periodicRecharges,
                                                    EntitlementTargetType oldTarget, EntitlementTargetType newTarget,
                                                    Entitlement entitlement) {
        return isEntitlementTypeChanged(type, entitlement)
            || isEntitlementTargetChanged(newTarget, oldTarget)
            || isQuotaEntitlementChanged(quotaGuids, entitlement)
            || isPaymentEntitlementChanged(periodicRecharges, minimumBalance, entitlement);
    }

    private boolean isEntitlementTargetChanged(EntitlementTargetType newTarget, EntitlementTargetType oldTarget) {
        return newTarget != oldTarget;
    }

    /**
     * Old mappings are split by value alone. Those whose group id is absent from the new list are
     * unused and lose their shared subjects. On recreate, groups still listed keep their subjects:
     * these are unlinked from the old mapping first and relinked to the new one. The in-place
     * branch keeps the entitlement and its guid, drops unused mappings, and adds mappings and
     * subjects only for newly listed groups.
     */
    private Entitlement editSharedEntitlement(String summary, List<String> newMappingValues, EntitlementType type,
                                              List<String> quotaGuids, BigDecimal initialBalance,
                                              BigDecimal minimumBalance, List<Long> periodicRecharges,
                                              Entitlement entitlement, Metadata metadata) {
        List<EntitlementMapping> oldMappings = findEntitlementMappings(entitlement);
        List<EntitlementMapping> allUnusedEntitlementMappings =
            getAllUnusedEntitlementMappings(oldMappings, newMappingValues);
        if (isEntitlementEligibleToRecreate(type, quotaGuids, minimumBalance,
            periodicRecharges, getEntitlementTarget(entitlement), EntitlementTargetType.SHARED, entitlement)) {
            List<EntitlementMapping> allAlreadyUsedEntitlementMappings =
                getAllAlreadyUsedEntitlementMappings(oldMappings, newMappingValues);
            // Unlinking comes before the delete, which removes the old mappings that these
            // subjects still point to.
            removeMappingForSharedSubjects(allAlreadyUsedEntitlementMappings);
            deleteWholeSharedEntitlementForEdit(entitlement.getGuid(), allUnusedEntitlementMappings);
            Entitlement newEntitlement = createEntitlement(summary, type, quotaGuids,
                initialBalance, minimumBalance, periodicRecharges);
            createEntitlementMappings(EntitlementTargetType.SHARED, EntitlementMappingType.GROUP, newMappingValues,
                newEntitlement);
            processSharedSubjects(newMappingValues, type, quotaGuids, initialBalance, minimumBalance, periodicRecharges,
                metadata);
            return newEntitlement;
        } else {
            // Computed before the unused mappings are removed, while oldMappings still reflects
            // stored state, so group ids that are already mapped are not created again.
            List<String> newEntitlementMappingValues = getNewEntitlementMappings(oldMappings, newMappingValues);
            updateEntitlement(summary, quotaGuids, initialBalance, minimumBalance, periodicRecharges, entitlement);
            removeEntitlementMappingRelations(allUnusedEntitlementMappings);
            createSharedEntitlementMappings(newEntitlementMappingValues, type, quotaGuids, initialBalance,
                minimumBalance, periodicRecharges, entitlement, metadata);
            return entitlement;
        }
    }

    /**
     * Clears the mapping link on each shared subject of the reused groups but keeps the subject,
     * so its customer or quota subject survives the recreate.
     */
    private void removeMappingForSharedSubjects(List<EntitlementMapping> allAlreadyUsedEntitlementMappings) {
        List<String> mappingValues = allAlreadyUsedEntitlementMappings.stream()
            .map(EntitlementMapping::getValue).collect(Collectors.toList());
        entitlementDao.getSharedSubjects(mappingValues).forEach(
            subject -> {
                subject.removeEntitlementMapping();
                entitlementDao.update(subject);
            }
        );
    }

    /**
     * Each subject found is unlinked from its mapping, marked removed, and written back through
     * update.
     */
    private void removeSharedSubjects(List<String> groupMappingValues) {
        List<SharedSubject> subjects = entitlementDao.getSharedSubjects(groupMappingValues);
        for (SharedSubject subject : subjects) {
            subject.removeEntitlementMapping();
            subject.remove();
            entitlementDao.update(subject);
        }
    }

    /**
     * Only GROUP mappings have shared subjects, so USER mapping values are dropped.
     */
    private List<String> getSharedEntitlementMappingValues(List<EntitlementMapping> entitlementMappings) {
        return entitlementMappings.stream()
            .filter(mapping -> mapping.getType() == EntitlementMappingType.GROUP)
            .map(EntitlementMapping::getValue)
            .collect(Collectors.toList());
    }

    /**
     * Group values are stored as given, but user lookup keys are converted to user ids first, so
     * USER mapping values are ids. The conversion happens after the GROUP mappings have been
     * written.
     */
    private void createPersonalEntitlementMappings(List<String> groupMappingValues, List<String> userLookupKeys,
                                                   Entitlement entitlement) {
        createEntitlementMappings(EntitlementTargetType.PERSONAL, EntitlementMappingType.GROUP, groupMappingValues,
            entitlement);
        createUserEntitlementMappings(EntitlementMappingType.USER, getUserGuids(userLookupKeys), entitlement);
    }

    /**
     * The flush writes the new SHARED mappings before processSharedSubjects looks each one up by
     * group id to link its subject.
     */
    private void createSharedEntitlementMappings(List<String> groupMappingValues, EntitlementType type,
                                                 List<String> quotas, BigDecimal initialBalance,
                                                 BigDecimal minimumBalance, List<Long> periodicRecharges,
                                                 Entitlement entitlement, Metadata metadata) {
        createEntitlementMappings(EntitlementTargetType.SHARED, EntitlementMappingType.GROUP, groupMappingValues,
            entitlement);
        entitlementDao.flush();
        processSharedSubjects(groupMappingValues, type, quotas, initialBalance, minimumBalance, periodicRecharges,
            metadata);
    }

    /**
     * Flushed immediately so later queries in the same call see the new row.
     */
    private UserToEntitlementMapping createUserToEntitlementMapping(String userId,
                                                            EntitlementMapping entitlementMapping) {
        UserToEntitlementMapping userToEntitlementMapping =
            new UserToEntitlementMapping(userId, entitlementMapping);
        this.entitlementDao.save(userToEntitlementMapping);
        entitlementDao.flush();
        return userToEntitlementMapping;
    }

    /**
     * Quota entitlements reset the user's quota subject. Payment entitlements either create or
     * update a customer or, when on-demand creation is off, expect the customer to exist and only
     * reset its recharges and minimum balance. UNLIMITED and NONE change nothing beyond the
     * existence check.
     */
    private void updateSubject(EntitlementMapping entitlementMapping, User user, Metadata metadata) {
        checkUserExistance(user);
        Entitlement entitlement = entitlementMapping.getEntitlement();
        if (entitlement instanceof QuotaEntitlement) {
            setupSubjectWithQuotas(user, (QuotaEntitlement) entitlement);
        } else if (entitlement instanceof PaymentEntitlement) {
            if (isPaymentAccountCreatedOnDemand()) {
                ensurePaymentEntitlementSafeQ6(user, (PaymentEntitlement) entitlement, metadata);
            } else {
                ensurePaymentEntitlementSafeQ5(user, (PaymentEntitlement) entitlement);
            }
        }
    }

    /**
     * Differs from updateSubject in three ways: payment handling depends on the account-creation
     * flag rather than the on-demand property, it goes through create-or-update with
     * ypsGuiMetadata, and the existence check runs only for quota or payment entitlements.
     */
    private void updateSubjectFromUI(EntitlementMapping entitlementMapping, User user, Metadata metadata) {
        Entitlement entitlement = entitlementMapping.getEntitlement();
        if (entitlement instanceof QuotaEntitlement || entitlement instanceof PaymentEntitlement) {
            checkUserExistance(user);
        }
        if (entitlement instanceof QuotaEntitlement) {
            setupSubjectWithQuotas(user, (QuotaEntitlement) entitlement);
        } else if (entitlement instanceof PaymentEntitlement && this.createAccountsWhenEntitlementChanges) {
            createOrUpdateCustomer(user, (PaymentEntitlement) entitlement, Metadata.ypsGuiMetadata());
        }
    }

    /**
     * Only UnknownUser instances need this check, because the other users in this class come from
     * user management lookups. A missing id is reported with INVALID_CUSTOMER_GUID.
     */
    private void checkUserExistance(User user) {
        if (user instanceof UnknownUser) {
            String userId = user.getId();
            this.getUserForGuid(userId)
                .orElseThrow(() -> new EntityNotFoundException("User for id [%s] has not been found in user " +
                    "management", INVALID_CUSTOMER_GUID, userId));
        }
    }

    /**
     * The quota module's own not-found exception is wrapped, with its cause kept, into this
     * module's EntityNotFoundException, so callers handle a single exception type.
     */
    private void setupSubjectWithQuotas(User user, QuotaEntitlement entitlement) {
        try {
            quotaSubjectAdministrationService.setUpSubjectWithQuotas(user, entitlement.getQuotas());
        } catch (com.bridalio.quota.shared.exception.EntityNotFoundException e) {
            throw new EntityNotFoundException(e, "User for id [%s] not found in user management system",
                    ErrorMessageKey.INVALID_USER_GUID, user.getId());
        }
    }

    /**
     * Requires an existing customer: the EntityNotFoundException from getCustomer propagates to
     * the caller. Recharges are replaced before the minimum balance is set.
     */
    private void ensurePaymentEntitlementSafeQ5(User user,
                                                PaymentEntitlement entitlement) throws EntityNotFoundException {
        Customer customer = customerAdministrationService.getCustomer(user.getId());
        resetCustomerRecharges(entitlement, customer);
        updateMinimalBalance(customer.getPersonalMoneyAccount(), entitlement.getMinimumBalance());
    }

    private void updateMinimalBalance(PersonalMoneyAccount personalMoneyAccount, BigDecimal minimumBalance) {
        personalMoneyAccount.setMinimumBalance(minimumBalance);
        entitlementDao.update(personalMoneyAccount);
    }

    /**
     * Replaces the customer's recharge set with a copy of the entitlement's list; any duplicates
     * in the list collapse in the HashSet.
     */
    private void resetCustomerRecharges(PaymentEntitlement entitlement, Customer customer) {
        customer.setPeriodicRecharges(Sets.newHashSet(entitlement.getRecharges()));
        this.entitlementDao.update(customer);
    }

    private void ensurePaymentEntitlementSafeQ6(User user, PaymentEntitlement entitlement,
                                                Metadata metadata) throws EntityNotFoundException {
        createOrUpdateCustomer(user, entitlement, metadata);
    }

    /**
     * An existing customer has its recharges and minimum balance reset. A missing customer is
     * created enabled, with the entitlement's minimum and initial balances and the user's lookup
     * key in two argument positions, so only its recharges need setting afterwards.
     */
    private void createOrUpdateCustomer(User user, PaymentEntitlement entitlement, Metadata metadata) {
        try {
            Customer customer = customerAdministrationService.getCustomer(user.getId());
            resetCustomerRecharges(entitlement, customer);
            updateMinimalBalance(customer.getPersonalMoneyAccount(), entitlement.getMinimumBalance());
        } catch (EntityNotFoundException e) {
            Customer customer = customerAdministrationService
                .createCustomer(user.getId(), user.getDisplayName(), user.getLookupKey(), CustomerState.ENABLED,
                    entitlement.getMinimumBalance(), entitlement.getInitialBalance(), user.getLookupKey(), metadata);
            resetCustomerRecharges(entitlement, customer);
        }
    }

    /**
     * Falls back to the wildcard mapping when the group has none. If neither exists, an
     * EntitlementNotFoundException with ENTITLEMENT_NOT_FOUND is thrown.
     */
    private EntitlementMapping getEntitlementMappingForGroup(String groupId) {
        return this.entitlementDao.getEntitlementMappingForGroup(groupId)
            .orElse(this.entitlementDao.getEntitlementMappingForGroup(WILD_CARD_GROUP_ID).orElseThrow(() ->
                new EntitlementNotFoundException("Default entitlement not found", ENTITLEMENT_NOT_FOUND)));
    }

    /**
     * StringUtils.equals is null-safe, so two null guids count as unchanged.
     */
    private boolean isEntitlementChanged(EntitlementMapping
                                                 currentEntitlementMapping, EntitlementMapping newEntitlementMapping) {
        return !StringUtils.equals(currentEntitlementMapping.getEntitlement().getGuid(), newEntitlementMapping
            .getEntitlement().getGuid());
    }

    /**
     * NONE, and any type not listed, falls to the default branch. Saving and flushing at once
     * gives the entitlement its generated values before callers attach mappings to it. Validation
     * rejects a null type before any caller reaches this switch.
     */
    private Entitlement createEntitlement(String summary, EntitlementType entitlementType, List<String> quotaGuids,
                                          BigDecimal initialBalance, BigDecimal minimumBalance,
                                          List<Long> periodicRecharges) {
        Entitlement entitlement;
        switch (entitlementType) {
            case PAYMENT:
                entitlement = PaymentEntitlement.of(summary, initialBalance, minimumBalance,
                    getPeriodicRecharges(periodicRecharges));
                break;
            case QUOTA:
                entitlement = QuotaEntitlement.of(summary, getQuotas(quotaGuids));
                break;
            case UNLIMITED:
                entitlement = UnlimitedEntitlement.of(summary);
                break;
            default:
                entitlement = NoneEntitlement.of(summary);
                break;
        }
        entitlementDao.save(entitlement);
        entitlementDao.flush();
        return entitlement;
    }

    /**
     * Null ids mean no recharges. Otherwise the number of loaded recharges must match the number
     * of ids given: for ids 3 and 8 where only 3 exists, one recharge loads and
     * EntityNotFoundException with INVALID_RECHARGE_ID is thrown.
     */
    private List<PeriodicRecharge> getPeriodicRecharges(List<Long> periodicRechargeIds) {
        if (periodicRechargeIds == null) {
            return Lists.newArrayList();
        }
        List<PeriodicRecharge> recharges = this.entitlementDao.getPeriodicRecharges(periodicRechargeIds);
        if (periodicRechargeIds.size() != recharges.size()) {
            throw new EntityNotFoundException("Some of periodic recharge ids '%s' does not match a" +
                " periodic recharge.", INVALID_RECHARGE_ID, periodicRechargeIds);
        }
        return recharges;
    }

    /**
     * Unlike recharges, null or empty quota ids are rejected. The same count check applies: two
     * guids that load only one quota fail with INVALID_QUOTA_GUIDS.
     */
    private List<Quota> getQuotas(List<String> quotaGuids) {
        Validate.notEmpty(quotaGuids, "Quota guids cannot be empty.");
        List<Quota> quotas = entitlementDao.getQuotas(quotaGuids);
        if (quotaGuids.size() != quotas.size()) {
            throw new EntityNotFoundException("Some of quota guids %s does not match a quota.", INVALID_QUOTA_GUIDS,
                quotaGuids);
        }
        return quotas;
    }

    /**
     * Blank values are skipped without error. The returned list holds only the mappings actually
     * created, in input order.
     */
    private List<EntitlementMapping> createEntitlementMappings(EntitlementTargetType targetType,
                                                               EntitlementMappingType type, List<String> values,
                                                               Entitlement entitlement) {
        List<EntitlementMapping> mappings = Lists.newArrayList();
        values.stream()
            .filter(StringUtils::isNotBlank)
            .forEach(value -> {
                final EntitlementMapping mapping = createEntitlementMapping(targetType, type, value, entitlement);
                mappings.add(mapping);
            });
        return mappings;
    }

    private EntitlementMapping createEntitlementMapping(EntitlementTargetType targetType,
                                                        EntitlementMappingType type, String value,
                                                        Entitlement entitlement) {
        EntitlementMapping entitlementMapping = EntitlementMapping.of(targetType, type, value, entitlement);
        entitlementDao.save(entitlementMapping);
        if (type != EntitlementMappingType.USER) {
            // Priority is derived from the generated id, so the id must exist before it is set.
            entitlementMapping
                .setPriority(BigDecimal.valueOf(entitlementMapping.getId() * NEW_ENTITLEMENT_ID_TO_PRIORITY_COEFFICIENT));
            entitlementDao.update(entitlementMapping);
        }
        return entitlementMapping;
    }

    /**
     * Blank keys are skipped. A missing user is reported with INVALID_USER_LOOKUP_KEY whether user
     * management returns null or throws UserNotFoundException, and the first failure stops the
     * conversion.
     */
    private List<String> getUserGuids(List<String> lookupKeys) {
        List<String> mappingValues = Lists.newArrayList();
        lookupKeys.forEach(lookupKey -> {
            if (StringUtils.isNotBlank(lookupKey)) {
                try {
                    User user = userManagement.getUserByLookupKey(lookupKey);
                    Validate.isTrue(user != null, INVALID_USER_LOOKUP_KEY, "User does not exist for" +
                        " username %s.", lookupKey);
                    mappingValues.add(user.getId());
                } catch (UserNotFoundException e) {
                    throw new IllegalInputException(e, "User does not exist for username %s.",
                        INVALID_USER_LOOKUP_KEY, lookupKey);
                }
            }
        });
        return mappingValues;
    }

    private List<EntitlementMapping> createUserEntitlementMappings(EntitlementMappingType type, List<String> values,
                                                                   Entitlement entitlement) {
        return createEntitlementMappings(EntitlementTargetType.PERSONAL, type, values, entitlement);
    }

    /**
     * The value may name a group id, a user id or a username, so the raw value is kept and, when
     * it resolves as a lookup key, the user's id is added. Example: a username whose user has id U
     * yields that username and U; a value that resolves to no user yields just itself. Lookup
     * failures are logged at debug level and not rethrown.
     */
    private List<String> getAllPossibleMappingValues(String value) {
        List<String> mappingValues = Lists.newArrayList();
        if (StringUtils.isBlank(value)) return mappingValues;
        if (StringUtils.isNotBlank(value)) {
            mappingValues.add(value);
        }
        try {
            User user = userManagement.getUserByLookupKey(value);
            if (user != null) {
                mappingValues.add(user.getId());
            }
        } catch (IllegalInputException | UserNotFoundException e) {
            LOGGER.debug("User with lookup key {} does not exist.", value);
        }
        return mappingValues;
    }

    /**
     * A null type yields an empty list rather than a one-element list holding null.
     */
    private List<EntitlementMappingType> getEntitlementMappingType(EntitlementMappingType mappingType) {
        if (mappingType == null) {
            return Lists.newArrayList();
        }
        return Lists.newArrayList(mappingType);
    }

    /**
     * Mappings are deleted one at a time, each id logged, and then flushed once.
     */
    private void removeEntitlementMappings(List<EntitlementMapping> entitlementMappings) {
        entitlementMappings.forEach(entitlementMapping -> {
            entitlementDao.delete(entitlementMapping);
            LOGGER.info("Deleted entitlement mapping id:'{}'", entitlementMapping.getId());
        });
        entitlementDao.flush();
    }

    /**
     * Adds mapping rules on top of validateDefaultEntitlement: the target type is required, at
     * least one of the two lists must be non-empty, and each group value must parse as a long.
     * Both lists must be non-null, since each is dereferenced. Example: groups 12 with no users
     * pass; groups 12 and x fail with INVALID_GROUP_MAPPING_VALUE.
     */
    private void validateEntitlement(String summary, EntitlementTargetType targetType,
                                     List<String> groupMappingValues, List<String> userMappingValues,
                                     List<String> quotas, BigDecimal initialBalance,
                                     BigDecimal minimumBalance, EntitlementType type) {
        validateDefaultEntitlement(summary, quotas, initialBalance, minimumBalance, type);
        Validate.notNull(targetType, "Target type cannot be null.");
        Validate.isTrue(!userMappingValues.isEmpty() || !groupMappingValues.isEmpty(), BLANK_ARGUMENT,
            "mappingValues cannot be empty");
        Validate.isTrue(isListOfLongs(groupMappingValues), INVALID_GROUP_MAPPING_VALUE, "List of groups contains non-digit values.");
    }

    /**
     * Common rules: the summary must not be blank and the type must not be null. QUOTA needs at
     * least one quota guid, and PAYMENT needs both balances. UNLIMITED and NONE need nothing more.
     */
    private void validateDefaultEntitlement(String summary, List<String> quotas, BigDecimal initialBalance,
                                            BigDecimal minimumBalance, EntitlementType type) {
        Validate.isTrue(StringUtils.isNotBlank(summary), BLANK_ARGUMENT, "summary cannot be blank");
        Validate.notNull(type, NULL_ARGUMENT, "type cannot be null");
        if (type == EntitlementType.QUOTA) {
            Validate.isTrue(quotas != null && !quotas.isEmpty(), ErrorMessageKey.INVALID_ARGUMENT,
                    "Quotas cannot be empty.");
        }
        if (type == EntitlementType.PAYMENT) {
            Validate.notNull(initialBalance, NULL_ARGUMENT, "Initial balance cannot be null.");
            Validate.notNull(minimumBalance, NULL_ARGUMENT, "Minimum balance cannot be null.");
        }
    }

    /**
     * Long.valueOf is called only to see whether it throws NumberFormatException. The values 12,
     * -5 and 007 pass; *, 1.5 and values beyond the long range fail; an empty list passes.
     */
    private boolean isListOfLongs(List<String> groupMappingValues) {
        try {
            groupMappingValues.forEach(Long::valueOf);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * List.equals compares element by element in order, so the same quotas loaded in a different
     * order count as a change and trigger a recreate. getQuotas also checks that every guid
     * exists.
     */
    private boolean isQuotaEntitlementChanged(List<String> quotaGuids, Entitlement entitlement) {
        if (entitlement instanceof QuotaEntitlement) {
            List<Quota> newQuotas = getQuotas(quotaGuids);
            List<Quota> oldQuotas = ((QuotaEntitlement) entitlement).getQuotas();
            return !newQuotas.equals(oldQuotas);
        }
        return false;
    }

    /**
     * compareTo ignores BigDecimal scale, so 5.0 and 5.00 compare as equal where equals would not.
     * Only recharges and the minimum balance count here; a new initial balance alone is not
     * treated as a change.
     */
    private boolean isPaymentEntitlementChanged(List<Long> recharges, BigDecimal minimumBalance,
                                                           Entitlement entitlement) {
        boolean isPaymentEntitlement = (entitlement instanceof PaymentEntitlement);
        if (isPaymentEntitlement) {
            List<PeriodicRecharge> newRecharges = getPeriodicRecharges(recharges);
            List<PeriodicRecharge> oldRecharges = ((PaymentEntitlement) entitlement).getRecharges();
            return !newRecharges.equals(oldRecharges) ||
                ((PaymentEntitlement) entitlement).getMinimumBalance().compareTo(minimumBalance) != 0;
        }
        return false;
    }

    /**
     * Unused mappings are removed together with their stored user rows before the new GROUP and
     * USER mappings are added.
     */
    private void updateEntitlementMappings(List<String> groupMappingValues,
                                           List<String> userGuids, Entitlement entitlement,
                                           List<EntitlementMapping> unusedMappings) {
        removeEntitlementMappingRelations(unusedMappings);
        createEntitlementMappings(EntitlementTargetType.PERSONAL, EntitlementMappingType.GROUP, groupMappingValues, entitlement);
        createUserEntitlementMappings(EntitlementMappingType.USER, userGuids, entitlement);
    }

    /**
     * Single-list form: the same mappings are both deleted and stripped of their shared subjects.
     */
    private void removeEntitlementMappingRelations(List<EntitlementMapping> mappings) {
        removeEntitlementMappingRelations(mappings, mappings);
    }

    private void removeSharedEntitlementMappingRelations(List<EntitlementMapping> mappings,
                                                         List<EntitlementMapping> removeSubjects) {
        removeEntitlementMappingRelations(mappings, removeSubjects);
    }

    /**
     * Nothing happens for an empty mappings list, even if removeSubjects is non-empty. Otherwise
     * stored user rows go first, then the shared subjects of the GROUP mappings in removeSubjects,
     * then the mappings themselves.
     */
    private void removeEntitlementMappingRelations(List<EntitlementMapping> mappings,
                                                   List<EntitlementMapping> removeSubjects) {
        if (!mappings.isEmpty()) {
            entitlementDao.removeUserToEntitlementMappings(mappings);
            removeSharedSubjects(getSharedEntitlementMappingValues(removeSubjects));
            removeEntitlementMappings(mappings);
            entitlementDao.flush();
        }
    }

    /**
     * Unused mappings are computed from stored state before deleteWholeEntitlement erases it, and
     * their users are re-resolved after the delete so they land on a USER mapping elsewhere or on
     * the default. Converting lookup keys before the delete means an unknown username aborts
     * before anything is removed. The replacement is built through the public create path, which
     * validates again and processes subjects for the full new lists.
     */
    private Entitlement recreateEntitlement(String entitlementGuid, String summary, List<String> groupMappingValues,
                                            List<String> userMappingValues, EntitlementType type,
                                            List<String> quotaGuids, BigDecimal initialBalance,
                                            BigDecimal minimumBalance, List<Long> periodicRecharges,
                                            Metadata metadata) {
        List<EntitlementMapping> oldMappings = findEntitlementMappings(findEntitlement(entitlementGuid));
        List<EntitlementMapping> unusedGroupMappings = getUnusedEntitlementMappings(oldMappings, groupMappingValues,
            EntitlementMappingType.GROUP, EntitlementTargetType.PERSONAL);
        List<EntitlementMapping> unusedUserMappings = getUnusedEntitlementMappings(oldMappings,
            getUserGuids(userMappingValues), EntitlementMappingType.USER, EntitlementTargetType.PERSONAL);
        deleteWholeEntitlement(entitlementGuid);
        updateEntitlementForUnused(unusedGroupMappings, unusedUserMappings);
        return createEntitlementMappings(summary, EntitlementTargetType.PERSONAL, groupMappingValues,
            userMappingValues, type, quotaGuids, initialBalance, minimumBalance, periodicRecharges, metadata);
    }

    /**
     * Default edits replace the entitlement every time. Users currently stored against it are
     * collected, and their subjects are rewritten first when the type, quotas, recharges or
     * minimum balance changed. The old entitlement is then deleted and a new one gets a single
     * wildcard GROUP mapping. Stored rows are recreated for every collected id, including ids user
     * management no longer knows, while subjects are updated only for users it returns.
     */
    private Entitlement updateDefaultEntitlement(String entitlementGuid, String summary, EntitlementType type,
                                                 List<String> quotaGuids, BigDecimal initialBalance,
                                                 BigDecimal minimumBalance, List<Long> periodicRecharges,
                                                 Metadata metadata) {
        Entitlement entitlement = this.findEntitlement(entitlementGuid);
        List<String> userIds =
            entitlementDao.getUserGuidsAssignedToEntitlement(findEntitlementMappings(entitlement));
        List<User> users = getUsersForGuids(userIds);
        if (isEntitlementEligibleToRecreate(type, quotaGuids, minimumBalance, periodicRecharges,
            EntitlementTargetType.PERSONAL, EntitlementTargetType.PERSONAL, entitlement)) {
            createOrUpdateSubjects(users, type, quotaGuids, initialBalance, minimumBalance, periodicRecharges,
                metadata);
        }
        deleteWholeEntitlement(entitlementGuid);
        Entitlement newEntitlement = createEntitlement(summary, type, quotaGuids, initialBalance, minimumBalance,
            periodicRecharges);
        EntitlementMapping newEntitlementMapping = createEntitlementMapping(EntitlementTargetType.PERSONAL,
            EntitlementMappingType.GROUP, WILD_CARD_GROUP_ID, newEntitlement);
        // Rows are recreated in chunks of 2000 ids: 4500 ids give chunks of 2000, 2000 and 500.
        for (List<String> partition : Lists.partition(userIds, 2000)) {
            createUserToEntitlementMappings(newEntitlementMapping, partition);
        }
        LOGGER.info("Default entitlement has been updated. old guid:{}, new guid:'{}'", entitlementGuid, newEntitlement.getGuid());
        return newEntitlement;
    }

    private boolean isEntitlementTypeChanged(EntitlementType newType, Entitlement oldEntitlement) {
        return newType != oldEntitlement.getType();
    }

    /**
     * Type-specific fields are replaced from the new values, and getQuotas and
     * getPeriodicRecharges validate the ids again. UNLIMITED and NONE entitlements change only
     * their summary. The flush reports constraint violations to the caller's try block.
     */
    private void updateEntitlement(String summary, List<String> quotaGuids, BigDecimal initialBalance,
                                   BigDecimal minimumBalance, List<Long> periodicRecharges, Entitlement entitlement) {
        entitlement.setSummary(summary);
        if (entitlement instanceof QuotaEntitlement) {
            ((QuotaEntitlement) entitlement).setQuotas(getQuotas(quotaGuids));
        } else if (entitlement instanceof PaymentEntitlement) {
            ((PaymentEntitlement) entitlement).setRecharges(getPeriodicRecharges(periodicRecharges));
            ((PaymentEntitlement) entitlement).setInitialBalance(initialBalance);
            ((PaymentEntitlement) entitlement).setMinimumBalance(minimumBalance);
        }
        this.entitlementDao.update(entitlement);
        this.entitlementDao.flush();
    }

    /**
     * Each group has its subject fetched or created and then linked to the group's SHARED mapping,
     * found through the subject's external id. PAYMENT and QUOTA go on to create or update the
     * subject's customer or quota subject; other types are only relinked.
     */
    private void processSharedSubjects(List<String> groupMappingValues, EntitlementType type, List<String> quotas,
                                       BigDecimal initialBalance, BigDecimal minimumBalance,
                                       List<Long> periodicRecharges, Metadata metadata) {
        for (String groupId : groupMappingValues) {
            SharedSubject subject = getOrCreateSharedSubject(groupId);
            subject.setEntitlementMapping(entitlementDao.getSharedEntitlementMapping(subject.getExternalId()));
            switch (type) {
                case PAYMENT:
                    createOrUpdatePaymentAccount(subject, initialBalance, minimumBalance, periodicRecharges, metadata);
                    break;
                case QUOTA:
                    createOrUpdateQuotaAccount(subject, quotas);
                    break;
            }
        }
    }

    /**
     * Groups are processed first, then each user id. Ids unknown to user management are skipped,
     * but a known user without a USER mapping fails with INVALID_VALUE.
     */
    private void processSubjectsWithUserGuids(List<String> groupMappingValues,
                                              List<String> userGuids, EntitlementType type,
                                              List<String> quotas, BigDecimal initialBalance,
                                              BigDecimal minimumBalance, List<Long> periodicRecharges,
                                              Metadata metadata) {
        processSubjectsForGroups(groupMappingValues, type, quotas, initialBalance, minimumBalance, periodicRecharges,
            metadata);
        userGuids.forEach(
            guid -> getUserForGuid(guid).ifPresent(
                user -> {
                    EntitlementMapping entitlementMapping = entitlementDao.getEntitlementMappingForUser(user.getId())
                        .orElseThrow(() -> new IllegalInputException(
                            "No entitlement mapping found for mapping value '%s'.",
                            INVALID_VALUE, guid));
                    processSubjects(entitlementMapping, Lists.newArrayList(user), type, quotas, initialBalance,
                        minimumBalance, periodicRecharges, metadata);
                }
            )
        );
    }

    /**
     * Same as processSubjectsWithUserGuids, except that users are resolved by lookup key, because
     * the public create path receives usernames rather than ids.
     */
    private void processSubjectsWithUserLookupKeys(List<String> groupMappingValues,
                                                   List<String> userLookupKeys, EntitlementType type,
                                                   List<String> quotas, BigDecimal initialBalance,
                                                   BigDecimal minimumBalance, List<Long> periodicRecharges,
                                                   Metadata metadata) {
        processSubjectsForGroups(groupMappingValues, type, quotas, initialBalance, minimumBalance, periodicRecharges,
            metadata);
        userLookupKeys.forEach(lookupKey -> {
                    User user = getUserForLookupKey(lookupKey);
                    EntitlementMapping entitlementMapping = entitlementDao.getEntitlementMappingForUser(user.getId())
                        .orElseThrow(() -> new IllegalInputException(
                            "No entitlement mapping found for mapping value '%s'.",
                            INVALID_VALUE, lookupKey));
                    processSubjects(entitlementMapping, Lists.newArrayList(user), type, quotas, initialBalance,
                        minimumBalance, periodicRecharges, metadata);
                }
            );
    }

    /**
     * Users holding a USER mapping on any entitlement are left out, because a USER mapping
     * outranks group membership in getOrCreateUserEntitlementMapping. A group value with no
     * mapping fails with INVALID_VALUE. The USER mapping list is reloaded for every group.
     */
    private void processSubjectsForGroups(List<String> groupMappingValues,
                                          EntitlementType type, List<String> quotas, BigDecimal initialBalance,
                                          BigDecimal minimumBalance, List<Long> periodicRecharges,
                                          Metadata metadata) {
        groupMappingValues.forEach(
            mappingValue -> {
                EntitlementMapping entitlementMapping = entitlementDao.getEntitlementMappingForGroup(mappingValue)
                    .orElseThrow(() -> new IllegalInputException(
                        "No entitlement mapping found for mapping value '%s'.",
                        INVALID_VALUE, mappingValue));
                List<User> users = filterUsersWithoutUserMapping(
                    getUsersForGroups(Lists.newArrayList(mappingValue)), getUserEntitlementMappings());
                processSubjects(entitlementMapping, users, type, quotas, initialBalance, minimumBalance,
                    periodicRecharges, metadata);
            }
        );
    }

    /**
     * Subjects are created before the stored rows are rewritten, so a failure creating a customer
     * or quota subject stops before the users are repointed.
     */
    private void processSubjects(EntitlementMapping entitlementMapping, List<User> users, EntitlementType type,
                                 List<String> quotas, BigDecimal initialBalance, BigDecimal minimumBalance,
                                 List<Long> periodicRecharges, Metadata metadata) {
        createOrUpdateSubjects(users, type, quotas, initialBalance, minimumBalance, periodicRecharges, metadata);
        updateUserToEntitlementMappings(entitlementMapping, users);
    }

    private List<User> filterUsersWithoutUserMapping(List<User> usersForGroups,
                                                     List<EntitlementMapping> userEntitlementMappings) {
        List<String> userMappingValues = userEntitlementMappings.stream()
            .map(EntitlementMapping::getValue)
            .collect(Collectors.toList());
        return usersForGroups.stream()
            .filter(user -> !userMappingValues.contains(user.getId()))
            .collect(Collectors.toList());
    }

    private List<EntitlementMapping> getUserEntitlementMappings() {
        return this.entitlementDao.getEntitlementMappings(EntitlementMappingType.USER);
    }

    /**
     * For each chunk of 2000 user ids, the existing rows are deleted and the session cleared
     * before new rows are saved. Example: 4100 users give chunks of 2000, 2000 and 100.
     */
    private void updateUserToEntitlementMappings(EntitlementMapping entitlementMapping, List<User> users) {
        List<String> usersGuidsInGroup = users.stream().map(User::getId).collect(Collectors.toList());
        for (List<String> partititon : Lists.partition(usersGuidsInGroup, 2000)) {
            entitlementDao.removeUserToEntitlementMappingsByUserIds(partititon);
            entitlementDao.flush();
            entitlementDao.clear();
            createUserToEntitlementMappings(entitlementMapping, partititon);
        }
    }

    /**
     * Flushes and clears after the saves at index 0, 20, 40 and so on. A chunk of 45 ids flushes
     * three times, leaving the last four saves for a later flush or the commit.
     */
    private void createUserToEntitlementMappings(EntitlementMapping entitlementMapping, List<String> partition) {
        for (int i = 0; i < partition.size(); i++) {
            entitlementDao.save(new UserToEntitlementMapping(partition.get(i), entitlementMapping));
            // Flush and clear periodically to keep the persistence session small.
            if ((i % 20) == 0) {
                entitlementDao.flush();
                entitlementDao.clear();
            }
        }
    }

    /**
     * UNLIMITED and NONE create no subjects.
     */
    private void createOrUpdateSubjects(List<User> users, EntitlementType type, List<String> quotas,
                                        BigDecimal initialBalance, BigDecimal minimumBalance,
                                        List<Long> periodicRecharges, Metadata metadata) {
        switch (type) {
            case PAYMENT:
                createOrUpdateCustomersForUsers(users, initialBalance, minimumBalance, periodicRecharges, metadata);
                break;
            case QUOTA:
                createOrUpdateQuotaSubjectForUsers(users, quotas);
                break;
        }
    }

    private void createOrUpdateCustomersForUsers(List<User> users, BigDecimal initialBalance,
                                                 BigDecimal minimumBalance, List<Long> periodicRecharges,
                                                 Metadata metadata) {
        for (User user : users) {
            createOrUpdateCustomer(user, initialBalance, minimumBalance, periodicRecharges, metadata);
        }
    }

    private void createOrUpdateQuotaSubjectForUsers(List<User> users, List<String> quotas) {
        for (User user : users) {
            createOrUpdateQuotaSubject(user, quotas);
        }
    }

    /**
     * An existing subject loses all its quotas and counters before the new quotas and counters are
     * added, so the counters match the new quota set. A missing subject is created enabled, with a
     * display name of the form display name followed by the lookup key in parentheses, or no name
     * when the display name is blank.
     */
    private void createOrUpdateQuotaSubject(User user, List<String> quotas) {
        try {
            QuotaSubject quotaSubject = quotaSubjectAdministrationService.findByGuid(user.getId());
            quotaSubject.removeAllQuotas();
            quotaEngineService.removeAllQuotaSubjectCounters(quotaSubject);
            quotaSubject.addQuotas(getQuotas(quotas));
            quotaEngineService.createQuotaSubjectCounters(quotaSubject);
            entitlementDao.update(quotaSubject);
        } catch (com.bridalio.quota.shared.exception.EntityNotFoundException e) {
            String displayName = String.format("%s (%s)",
                StringUtils.defaultIfBlank(user.getDisplayName(), "no name"), user
                    .getLookupKey());
            quotaSubjectAdministrationService
                .createQuotaSubject(user.getId(), displayName, QuotaSubjectState.ENABLED, Sets.newHashSet(getQuotas(quotas)));
        }
    }

    /**
     * The minimum balance and recharges are set after lookup or creation, including on a customer
     * just created; the initial balance applies only at creation. Null recharge ids leave an empty
     * recharge set.
     */
    private void createOrUpdateCustomer(User user, BigDecimal initialBalance, BigDecimal minimumBalance,
                                        List<Long> periodicRecharges, Metadata metadata) {
        Customer customer;
        try {
            customer = this.customerAdministrationService.getCustomer(user.getId());
        } catch (EntityNotFoundException e) {
            customer = handleCustomerCreation(user, initialBalance, minimumBalance, e, metadata);
        }
        customer.getPersonalMoneyAccount().setMinimumBalance(minimumBalance);
        customer.setPeriodicRecharges(Sets.newHashSet(getPeriodicRecharges(periodicRecharges)));
        entitlementDao.update(customer);
    }

    /**
     * A duplicate-id failure becomes CUSTOMER_AUTOCREATION_FAILED, with the original not-found
     * exception as its cause and the user's id and lookup key in the message. Other
     * IllegalInputExceptions propagate unchanged.
     */
    private Customer handleCustomerCreation(User user, BigDecimal initialBalance, BigDecimal minimumBalance,
                                            EntityNotFoundException e, Metadata metadata) {
        Customer customer;
        try {
            customer = this.customerAdministrationService
                .createCustomer(user.getId(), StringUtils.defaultIfBlank(user.getDisplayName(), "no name"),
                    user.getLookupKey(), CustomerState.ENABLED, minimumBalance, initialBalance, user.getLookupKey(),
                    metadata);
        } catch (IllegalInputException ex) {
            if (ex.getKey() == ErrorMessageKey.INVALID_CUSTOMER_ID_DUPLICATE) {
                throw new IllegalInputException(e, "Entitlement failed to automatically create customers" +
                    " because customer with GUID [%s] or lookupKey [%s] already exists.",
                    ErrorMessageKey.CUSTOMER_AUTOCREATION_FAILED, user.getId(), user.getLookupKey());
            }
            throw ex;
        }
        return customer;
    }

    private User getUserForLookupKey(String userLookupKey) {
        return userManagement.getUserByLookupKey(userLookupKey);
    }

    /**
     * Ids that user management does not know are dropped, so the result can be shorter than the
     * input.
     */
    private List<User> getUsersForGuids(List<String> guids) {
        return guids.stream()
            .map(this.userManagement::getUserById)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    private Optional<User> getUserForGuid(String guid) {
        return Optional.ofNullable(userManagement.getUserById(guid));
    }

    /**
     * The user source depends on isUsedSafeQ6. Both paths collect into a set, so a user found in
     * two groups is kept once, and both parse each group value with Long.valueOf.
     */
    private List<User> getUsersForGroups(List<String> groups) {
        Set<User> users;
        if (this.applicationConfiguration.isUsedSafeQ6()) {
            users = getUsersForGroupsFromSafeQ6(groups);
        } else {
            users = getUsersForGroupsFromSafeQ5(groups);
        }
        return Lists.newArrayList(users);
    }

    /**
     * Loads page 0, then continues from the next page up to the total page count reported by that
     * first response. Example: with 3 total pages, pages 0, 1 and 2 are read.
     */
    private Set<User> getUsersForGroupsFromSafeQ6(List<String> groups) {
        Set<User> users = Sets.newHashSet();
        groups.forEach(group -> {
            PagedResponse<User> pagedUsers =
                userManagement.loadUsersInCostCenter(Long.valueOf(group), new PaginationData(0, this.pageSize));
            users.addAll(pagedUsers.getContent());
            int pageNumber = pagedUsers.getPageNumber() + 1;
            long totalPages = pagedUsers.getTotalPages();
            for (; pageNumber < totalPages; pageNumber++) {
                pagedUsers = userManagement.loadUsersInCostCenter(Long.valueOf(group),
                    new PaginationData(pageNumber, this.pageSize));
                users.addAll(pagedUsers.getContent());
            }
        });
        return users;
    }

    /**
     * Loads each cost center's members in a single call, without paging.
     */
    private Set<User> getUsersForGroupsFromSafeQ5(List<String> groups) {
        Set<User> users = Sets.newHashSet();
        groups.forEach(group -> users.addAll(this.userManagement.getUsersInCostCenter(Long.valueOf(group))));
        return users;
    }

    private List<User> getUsersForGroup(String group) {
        return this.getUsersForGroups(Lists.newArrayList(group));
    }

    /**
     * Returns the new values not present among the old mapping values of any type or target.
     * Example: old values 12 and 15 with new values 12 and 20 give 20.
     */
    private List<String> getNewEntitlementMappings(List<EntitlementMapping> oldMappings, List<String> newMappings) {
        List<String> oldMappingValues = oldMappings.stream()
            .map(EntitlementMapping::getValue)
            .collect(Collectors.toList());
        return newMappings.stream()
            .filter(newMapping -> !oldMappingValues.contains(newMapping))
            .collect(Collectors.toList());
    }

    /**
     * Keeps the old mappings of the given type and target whose value is missing from the new
     * list. Example: old GROUP 12, GROUP 15 and USER U1 with new groups 12 and 20 yield GROUP 15
     * when the type is GROUP.
     */
    private List<EntitlementMapping> getUnusedEntitlementMappings(List<EntitlementMapping> oldMappings,
                                                                  List<String> newMappings,
                                                                  EntitlementMappingType type,
                                                                  EntitlementTargetType target) {
        return oldMappings.stream()
            .filter(
                mapping -> !newMappings.contains(mapping.getValue()) && mapping.getType() == type
                    && mapping.getTargetType() == target)
            .collect(Collectors.toList());
    }

    /**
     * Together with getAllAlreadyUsedEntitlementMappings, splits the old mappings into two
     * complementary sets by value alone, ignoring type and target.
     */
    private List<EntitlementMapping> getAllUnusedEntitlementMappings(List<EntitlementMapping> oldMappings,
                                                                     List<String> newMappings) {
        return oldMappings.stream()
            .filter(
                mapping -> !newMappings.contains(mapping.getValue()))
            .collect(Collectors.toList());
    }

    private List<EntitlementMapping> getAllAlreadyUsedEntitlementMappings(List<EntitlementMapping> oldMappings,
                                                                          List<String> newMappings) {
        return oldMappings.stream()
            .filter(mapping -> newMappings.contains(mapping.getValue()))
            .collect(Collectors.toList());
    }

    /**
     * In-place personal edit. Usernames become ids first; then unused group and user mappings are
     * diffed out and new ones diffed in. Removal and creation run before updateEntitlement, and
     * displaced users are re-resolved last, once their mappings are gone. Subjects are processed
     * afterwards only for the newly added groups and users.
     */
    private Entitlement updateEntitlementMappings(String summary, List<String> groupMappingValues,
                                            List<String> userMappingValues, EntitlementType type, List<String> quotaGuids,
                                            BigDecimal initialBalance, BigDecimal minimumBalance,
                                            List<Long> periodicRecharges, Entitlement entitlement, Metadata metadata) {
        List<EntitlementMapping> oldMappings = findEntitlementMappings(entitlement);
        List<String> userGuids = getUserGuids(userMappingValues);
        List<EntitlementMapping> unusedGroupMappings = getUnusedEntitlementMappings(oldMappings, groupMappingValues,
            EntitlementMappingType.GROUP, EntitlementTargetType.PERSONAL);
        List<EntitlementMapping> unusedUserMappings = getUnusedEntitlementMappings(oldMappings, userGuids,
            EntitlementMappingType.USER, EntitlementTargetType.PERSONAL);
        List<String> newGroups = getNewEntitlementMappings(oldMappings, groupMappingValues);
        List<String> newUserGuids = getNewEntitlementMappings(oldMappings, userGuids);
        try {
            updateEntitlementMappings(newGroups, newUserGuids, entitlement,
                joinTwoLists(unusedGroupMappings, unusedUserMappings));
            updateEntitlement(summary, quotaGuids, initialBalance, minimumBalance, periodicRecharges, entitlement);
            updateEntitlementForUnused(unusedGroupMappings, unusedUserMappings);
        } catch (DataIntegrityViolationException e) {
            throw new IllegalInputException("Duplicate summary, group id or username", INVALID_ENTITLEMENT_DATA);
        }
        if (this.createAccountsWhenEntitlementChanges) {
            processSubjectsWithUserGuids(newGroups, newUserGuids, type, quotaGuids, initialBalance, minimumBalance,
                periodicRecharges, metadata);
        }
        return entitlement;
    }

    /**
     * Called after the unused mappings are deleted. Members of a removed group are resolved with
     * that group's id; since its mapping is gone, they fall to a USER mapping or the wildcard
     * default. A BusinessException skips that user with a warning. Users whose USER mapping was
     * removed are resolved by their current cost center, and unknown ids are skipped.
     */
    private void updateEntitlementForUnused(List<EntitlementMapping> unusedGroupMappings,
                                            List<EntitlementMapping> unusedUserMappings) {
        for (EntitlementMapping mapping : unusedGroupMappings) {
            List<User> usersForGroup = getUsersForGroup(mapping.getValue());
            for (User user : usersForGroup) {
                try {
                    getOrCreateUserEntitlementMappingFromUI(user, mapping.getValue());
                } catch (BusinessException e) {
                    LOGGER.warn(String.format("User %s has been skipped.", user.getId()), e);
                }
            }
        }
        unusedUserMappings.forEach(mapping -> {
            Optional<User> optionalUser = getUserForGuid(mapping.getValue());
            if (optionalUser.isPresent()) {
                String groupId = optionalUser.get().getCostCenterId();
                getOrCreateUserEntitlementMappingFromUI(optionalUser.get(), groupId);
            }
        });
    }

    /**
     * Returns a new list; neither input list is modified.
     */
    private <T> List<T> joinTwoLists(List<T> first, List<T> second) {
        ArrayList<T> joinedValues = Lists.newArrayList(first);
        joinedValues.addAll(second);
        return joinedValues;
    }

    /**
     * Reuses the group's stored subject or builds one whose guid and external id are both the
     * group id, linked to the group's SHARED mapping. The subject is saved in both cases.
     */
    private SharedSubject getOrCreateSharedSubject(String groupId) {
        EntitlementMapping entitlementMapping = entitlementDao.getSharedEntitlementMapping(groupId);
        SharedSubject subject = this.entitlementDao.getSharedSubject(groupId).orElse(
            new SharedSubject(groupId, groupId, SubjectType.SHARED, entitlementMapping));
        this.entitlementDao.save(subject);
        return subject;
    }

    /**
     * An existing customer keeps its balance and only gets the new minimum. A new customer is
     * created from the subject's guid, name and external id with both balances. The recharges are
     * then replaced by those loaded for the given ids, or cleared when the ids are null, and the
     * customer is attached to the subject.
     */
    private void createOrUpdatePaymentAccount(SharedSubject subject, BigDecimal initialBalance,
                                              BigDecimal minimumBalance, List<Long> periodicRechargeIds,
                                              Metadata metadata) {
        Customer customer = subject.getCustomer();
        if (customer != null) {
            PersonalMoneyAccount personalMoneyAccount = customer.getPersonalMoneyAccount();
            personalMoneyAccount.setMinimumBalance(minimumBalance);
        } else {
            customer = this.customerAdministrationService
                .createCustomer(subject.getGuid(), subject.getName(), subject.getExternalId(), CustomerState.ENABLED,
                    minimumBalance, initialBalance, subject.getExternalId(), metadata);
            this.entitlementDao.save(customer);
        }
        if (periodicRechargeIds != null) {
            customer.setPeriodicRecharges(Sets.newHashSet(this.entitlementDao.getPeriodicRecharges(periodicRechargeIds)));
        } else {
            customer.setPeriodicRecharges(Sets.newHashSet());
        }
        entitlementDao.update(customer);
        subject.setCustomer(customer);
        entitlementDao.update(customer);
    }

    /**
     * Uses the subject's own quota subject or falls back to one stored under the subject's
     * external id. An existing one has its quotas and counters rebuilt; otherwise a new one is
     * created from the subject's guid and name. The result is then linked to the subject.
     */
    private void createOrUpdateQuotaAccount(SharedSubject subject, List<String> quotaGuids) {
        QuotaSubject quotaSubject = subject.getQuotaSubject();
        if (quotaSubject == null) {
            quotaSubject = entitlementDao.findQuotaSubjectByGuid(subject.getExternalId());
        }
        List<Quota> quotas = this.entitlementDao.getQuotas(quotaGuids);
        if (quotaSubject != null) {
            quotaSubject.removeAllQuotas();
            quotaEngineService.removeAllQuotaSubjectCounters(quotaSubject);
            quotaSubject.addQuotas(quotas);
            quotaEngineService.createQuotaSubjectCounters(quotaSubject);
            this.entitlementDao.update(quotaSubject);
        } else {
            quotaSubject = this.quotaSubjectAdministrationService
                .createQuotaSubject(subject.getGuid(), subject.getName(), QuotaSubjectState.ENABLED, Sets.newHashSet(quotas));
            this.entitlementDao.save(quotaSubject);
        }
        subject.setQuotaSubject(quotaSubject);
        this.entitlementDao.update(subject);
    }

    /**
     * Reads the on-demand payment account flag from the configuration service on each call instead
     * of holding it in a field.
     */
    private boolean isPaymentAccountCreatedOnDemand() {
        return (boolean) this.configuration.getProperty(ON_DEMAND_PAYMENT_ACCOUNT_CREATION);
    }

    // User known only by its id; any other attribute access fails.
    private static class UnknownUser extends User {

        private String id;

        public UnknownUser(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getLookupKey() {
            throw throwException();
        }

        @Override
        public String getDisplayName() {
            throw throwException();
        }

        @Override
        public String getEmail() {
            throw throwException();
        }

        /**
         * Throws like the other attribute getters, so an UnknownUser cannot be sent through the
         * paths that resolve users by cost center.
         */
        @Override
        public String getCostCenterId() {
            throw throwException();
        }

        @Override
        public String getCostCenterName() {
            throw throwException();
        }

        /**
         * Returns the exception instead of throwing it, so the getters can write throw
         * throwException(), which the compiler accepts as ending a method that returns a value.
         * The message is logged at error level first.
         */
        private UnsupportedOperationException throwException() {
            String message = String.format("Operation is not supported for unknown user with ID [%s]", id);
            LOGGER.error(message);
            return new UnsupportedOperationException(message);
        }
    }
}
