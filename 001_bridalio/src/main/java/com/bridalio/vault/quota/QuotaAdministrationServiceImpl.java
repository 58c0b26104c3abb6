/*
 * Creates, updates, looks up and soft-removes quotas through QuotaDao, and keeps one
 * PeriodicResetScheduledTask per quota, keyed by the quota guid, in step with the quota's
 * scheduling period. Create and update share the same steps: resolve identifier guids, validate
 * the input, resolve the owner string as either a user lookup key or an email address, build the
 * period, save, flush so constraint violations surface at once, then schedule or reschedule the
 * task. Update and remove fetch the quota through the DAO's locked lookup before changing it.
 * Removal is refused while any entitlement still references the quota.
 */
package com.bridalio.vault.quota;

import com.google.common.collect.ImmutableMap;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.scheduling.SchedulingService;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DayOfWeek;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.Month;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodBuilder;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;
import com.bridalio.quota.shared.GuidGenerator;
import com.bridalio.quota.shared.exception.EntityNotFoundException;
import com.bridalio.quota.shared.exception.ErrorMessageKey;
import com.bridalio.quota.shared.exception.IllegalInputException;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;
import com.bridalio.quota.util.Validate;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.engine.quota.PeriodicResetScheduledTask;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.util.pageSupport.BasicFilter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.annotation.Transactional;

@Transactional
class QuotaAdministrationServiceImpl implements QuotaAdministrationService {

  private static final Logger LOGGER = LoggerFactory.getLogger(QuotaAdministrationServiceImpl.class);

  private QuotaDao quotaDao;
  private SchedulingService schedulingService;
  private UserManagement userManagement;

  @Autowired
  QuotaAdministrationServiceImpl(QuotaDao quotaDao, SchedulingService schedulingService,
                                 UserManagement userManagement) {
    this.quotaDao = quotaDao;
    this.schedulingService = schedulingService;
    this.userManagement = userManagement;
  }

  @Override
  public Quota createQuota(String name, BigInteger amount, boolean thresholdEnabled, BigDecimal thresholdPercent,
                           String owner, List<String> identifierGuids, SchedulingPeriodType periodType,
                           Integer numberOfDays, DayOfWeek dayOfWeek, Integer dayOfMonth, Month month) {
    LOGGER.debug("Attempting to create quota with [name:{}, limit:{}, thresholdEnabled:{}, thresholdPercent:{}%, owner:{}, identifierGuids:{}, periodType:{}, numberOfDaysPeriod:{}, dayOfWeek:{}, dayOfMonth:{}, month:{}]", name, amount, thresholdEnabled, thresholdPercent, owner,
            identifierGuids, periodType, numberOfDays, dayOfWeek, dayOfMonth, month);

    // Rejects a taken name before any other work. The flush below catches the same conflict if the
    // name was inserted after this check.
    Quota quota = quotaDao.findQuotaByName(name);
    if (quota != null) {
      throw new IllegalInputException("Error during creation of new quota. Quota [%s] already exists", ErrorMessageKey.QUOTA_CREATE_NON_UNIQUE_NAME,
              name);
    }

    // Runs before validateCreateQuota, so an empty guid list fails here with the "at least one"
    // message. validateCreateQuota then rejects the case where the DAO resolves none of the given
    // guids.
    Set<QuotaIdentifier> identifiers = getQuotaIdentifiers(identifierGuids);
    validateCreateQuota(name, amount, identifiers, periodType);
    // The owner string is tried both ways. For example, an owner that is a valid email address but
    // no user's lookup key gives a null user and a non-null email. An owner that is a lookup key
    // gives a user and a null email.
    String ownerEmail = getOwnerEmail(owner);
    User user = getUser(owner);
    validateQuotaOwner(user, ownerEmail, owner);

    // Generated here because it is both the entity key and the id of the reset task scheduled
    // below.
    String quotaGuid = GuidGenerator.generateGuid();
    SchedulingPeriod schedulingPeriod = buildSchedulingPeriod(periodType, numberOfDays, dayOfWeek, dayOfMonth, month);
    // Owner guid, owner email and threshold are stored only on this branch. The other constructor
    // leaves them null.
    if (thresholdEnabled) {
      quota = new Quota(quotaGuid, name, amount, true, getThreshold(amount, thresholdPercent), getUserGuid(user),
              ownerEmail,
              schedulingPeriod, identifiers);
    } else {
      quota = new Quota(quotaGuid, name, amount, schedulingPeriod, identifiers);
    }

    quotaDao.save(quota);
    try {
      // Flushing forces the insert inside this method, so a constraint violation is thrown here
      // and reported as a non-unique name before the reset task is scheduled.
      quotaDao.flush();
    } catch (DataIntegrityViolationException ex) {
      throw new IllegalInputException("Error during creation of new quota. Quota [%s] already exists",
              ErrorMessageKey.QUOTA_CREATE_NON_UNIQUE_NAME, name);
    }

    // The quota guid is used as the task id, and it is also passed in the task's parameter map
    // under QUOTA_GUID.
    schedulingService.scheduleTask(PeriodicResetScheduledTask.class, quotaGuid,
            ImmutableMap.of("QUOTA_GUID", quotaGuid), schedulingPeriod);

    LOGGER.info("Created quota {}", quota);

    return quota;
  }

  @Override
  public void updateQuota(String quotaGuid, String name, BigInteger amount, boolean thresholdEnabled,
                          BigDecimal thresholdPercent, String owner, List<String> identifierGuids,
                          SchedulingPeriodType periodType, Integer numberOfDays, DayOfWeek dayOfWeek,
                          Integer dayOfMonth, Month month) {
    LOGGER.debug("Attempting to update quota with guid [{}] with data [name:{}, limit:{}, thresholdEnabled:{}, thresholdPercent:{}%, owner:{}, identifierGuids:{}, periodType:{}, numberOfDaysPeriod:{}, dayOfWeek:{}, dayOfMonth:{}, month:{}]",
            quotaGuid, name, amount, thresholdEnabled, thresholdPercent, owner, identifierGuids,
            periodType, numberOfDays, dayOfWeek, dayOfMonth, month);

    Set<QuotaIdentifier> identifiers = getQuotaIdentifiers(identifierGuids);
    validateUpdateQuota(quotaGuid, name, amount, identifiers, periodType);
    String ownerEmail = getOwnerEmail(owner);
    User user = getUser(owner);
    validateQuotaOwner(user, ownerEmail, owner);

    // Looked up only after all input checks pass. Throws EntityNotFoundException when no quota has
    // this guid.
    Quota quota = findLockedQuotaByGuid(quotaGuid);
    SchedulingPeriod schedulingPeriod = buildSchedulingPeriod(periodType, numberOfDays, dayOfWeek, dayOfMonth, month);

    quota.setName(name);
    quota.setValue(amount);
    quota.setIdentifiers(identifiers);
    quota.setPeriod(schedulingPeriod);
    quota.setThresholdEnabled(thresholdEnabled);
    // Computed whether or not the threshold is enabled, so thresholdPercent must be non-null here,
    // because getThreshold calls divide on it.
    quota.setThreshold(getThreshold(amount, thresholdPercent));
    // With no resolved user, the owner guid becomes an empty string rather than null.
    quota.setOwnerGuid(getUserGuid(user));
    quota.setOwnerEmail(ownerEmail);

    quotaDao.update(quota);

    try {
      // Same flush as in create, so a name collision with another quota becomes
      // IllegalInputException before the task is rescheduled.
      quotaDao.flush();
    } catch (DataIntegrityViolationException ex) {
      throw new IllegalInputException("Error during creation of new quota. Quota [%s] already exists",
              ErrorMessageKey.QUOTA_CREATE_NON_UNIQUE_NAME, name);
    }

    // Replaces the schedule of the existing task, which has the quota's guid as its id, with the
    // newly built period.
    schedulingService.rescheduleTask(PeriodicResetScheduledTask.class, quotaGuid, schedulingPeriod);

    LOGGER.info("Update quota with guid [{}]. Current state is [{}]]", quotaGuid, quota);
  }

  @Override
  @Transactional(readOnly = true)
  public Quota findQuotaByGuid(String quotaGuid) {
    // Blank or null guids are rejected before the DAO is queried.
    Validate.notBlank(quotaGuid, "quotaGuid cannot be empty");

    Quota quota = quotaDao.findQuotaByGuid(quotaGuid);
    if (quota == null) {
      throw new EntityNotFoundException("Quota for guid [%s] not found", ErrorMessageKey.INVALID_QUOTA_GUID,
              quotaGuid);
    }

    return quota;
  }

  @Override
  @Transactional(readOnly = true)
  public List<Quota> findQuotasByGuids(Collection<String> guids) {
    // An empty or null collection is rejected instead of returning an empty list.
    Validate.notEmpty(guids, "guids cannot be empty");
    return quotaDao.findQuotasByGuids(guids);
  }

  @Override
  @Transactional(readOnly = true)
  public FilterResult<Quota> filterQuotas(BaseFilter filter) {
    return quotaDao.filterQuotas(filter);
  }

  @Override
  public void removeQuota(String quotaGuid) {
    LOGGER.debug("Attempting to delete quota with guid [{}]", quotaGuid);
    Quota quota = findLockedQuotaByGuid(quotaGuid);
    Validate.notNull(quota, ErrorMessageKey.INVALID_QUOTA_GUID, "Invalid quota guid");
    // Any entitlement still referencing the quota blocks removal, so the quota stays ENABLED.
    if (quotaDao.countEntitlementsContainingQuota(quota) > 0) {
      throw new IllegalInputException("Can't delete used quota", ErrorMessageKey.DELETE_QUOTA_USED_BY_ENTITLEMENTS);
    }
    // Soft delete: the entity is marked REMOVED and updated, not deleted. remove() throws if the
    // quota is already REMOVED.
    quota.remove();
    quotaDao.update(quota);
    // Cancelled after the state change, so no reset keeps running for a removed quota.
    schedulingService.cancelTask(PeriodicResetScheduledTask.class, quotaGuid);
    LOGGER.info("Deleted quota with guid [{}]", quotaGuid);
  }

  @Override
  public void removeQuotas(List<String> quotaGuids) {
    // Processed in list order and stops at the first guid that throws. The method reference calls
    // this object directly, not the Spring proxy, so every removal runs in this method's
    // transaction.
    quotaGuids.forEach(this::removeQuota);
  }

  @Override
  @Transactional(readOnly = true)
  public FilterResult<Quota> suggestQuotas(String query, BasicFilter filter) {
    Validate.notBlank(query, "query cannot be empty");
    return quotaDao.suggestQuotas(query, filter);
  }

  /**
   * Returns the input only when EmailValidator accepts it. Anything else, including a null or
   * blank owner, gives null.
   */
  private String getOwnerEmail(String owner) {
    String ownerEmail;
    EmailValidator emailValidator = EmailValidator.getInstance();
    if (!emailValidator.isValid(owner)) {
      ownerEmail = null;
    } else {
      ownerEmail = owner;
    }
    return ownerEmail;
  }

  /**
   * A blank owner skips all checks. Otherwise the owner must resolve to a user or be a valid email
   * address, and a resolved user must have an email on the account. For example, "x" with no
   * matching user fails the first branch. The second branch can only be reached with a non-blank
   * email, so its check always passes.
   */
  private void validateQuotaOwner(User user, String ownerEmail, String ownerOriginalValue) {
    if (StringUtils.isNotBlank(ownerOriginalValue)) {
      if (user == null && StringUtils.isBlank(ownerEmail)) {
        throw new IllegalInputException("Owner [%s] is not valid a username neither an email address.",
                ErrorMessageKey.INVALID_USER_LOOKUP_KEY_OR_EMAIL, ownerOriginalValue);
      } else if (user == null) {
        Validate.notBlank(ownerEmail, ErrorMessageKey.BLANK_ARGUMENT,
                "Owner email cannot be blank if user is not specified.");
      } else {
        Validate.notBlank(user.getEmail(), ErrorMessageKey.USER_EMAIL_HAS_TO_BE_SPECIFIED, "User '{0}' does not have an email address specified for the account.", user.getLookupKey());
      }
    }
  }

  private SchedulingPeriod buildSchedulingPeriod(SchedulingPeriodType periodType, Integer numberOfDays,
                                                 DayOfWeek dayOfWeek, Integer dayOfMonth,
                                                 Month month) {
    // periodType has already been checked non-null by validation. DAY uses numberOfDays, WEEK uses
    // dayOfWeek, MONTH uses dayOfMonth, YEAR uses dayOfMonth and month, and END_OF_MONTH uses none
    // of the parameters.
    switch (periodType) {
      case DAY:
        return SchedulingPeriodBuilder.dailyScheduling(numberOfDays);
      case WEEK:
        return SchedulingPeriodBuilder.weeklyScheduling(dayOfWeek);
      case MONTH:
        return SchedulingPeriodBuilder.monthlyScheduling(dayOfMonth);
      case YEAR:
        return SchedulingPeriodBuilder.yearlyScheduling(dayOfMonth, month);
      case END_OF_MONTH:
        return SchedulingPeriodBuilder.endOfMonthScheduling();
      default:
        throw new IllegalInputException("Unknown period type [%s]", ErrorMessageKey.INVALID_VALUE, periodType);
    }
  }

  private Set<QuotaIdentifier> getQuotaIdentifiers(List<String> quotaIdentifierGuids) {
    // An empty list throws here, so in practice only the DAO lookup branch below runs.
    Validate.isTrue(!quotaIdentifierGuids.isEmpty(), ErrorMessageKey.NULL_ARGUMENT,
            "Select at least one quota identifier.");
    return quotaIdentifierGuids.isEmpty() ? Collections.emptySet()
            : new HashSet<>(quotaDao.findQuotaIdentifiersByGuids(quotaIdentifierGuids));
  }

  private Set<QuotaIdentifier> getQuotaIdentifiersByName(List<String> quotaIdentifierNames) {
    return quotaIdentifierNames.isEmpty() ? Collections.emptySet()
            : new HashSet<>(quotaDao.findQuotaIdentifiersByNames(quotaIdentifierNames));
  }

  private void validateCreateQuota(String name, BigInteger amount, Collection<QuotaIdentifier> identifiers,
                                   SchedulingPeriodType periodType) {
    Validate.notBlank(name, "name cannot be empty");
    Validate.notNull(amount, "amount cannot be null");
    // The comparison is >= 0, so an amount of zero is accepted.
    Validate.isTrue(amount.compareTo(BigInteger.ZERO) >= 0, ErrorMessageKey.INVALID_AMOUNT,
            "amount has to be positive");
    Validate.notEmpty(identifiers, "identifiers cannot be empty");
    Validate.notNull(periodType, "periodType cannot be null");
  }

  private void validateUpdateQuota(String quotaGuid, String name, BigInteger amount,
                                   Set<QuotaIdentifier> identifiers, SchedulingPeriodType periodType) {
    Validate.notBlank(quotaGuid, "quotaGuid cannot be empty");
    // Update applies the same rules as create, plus a non-blank guid.
    validateCreateQuota(name, amount, identifiers, periodType);
  }

  private Quota findLockedQuotaByGuid(String quotaGuid) {
    Validate.notBlank(quotaGuid, "quotaGuid cannot be empty");

    Quota quota = quotaDao.findLockedQuotaByGuid(quotaGuid);
    if (quota == null) {
      throw new EntityNotFoundException("Quota for guid [%s] not found", ErrorMessageKey.INVALID_QUOTA_GUID,
              quotaGuid);
    }

    return quota;
  }

  private BigInteger getThreshold(BigInteger amount, BigDecimal thresholdPercent) {
    // The threshold is percent/100 × amount, rounded up to a whole number. Dividing by 100 always
    // terminates, so divide needs no MathContext. For example, 33% of 250 gives 0.33 × 250 = 82.5,
    // which rounds up to 83.
    return thresholdPercent.divide(BigDecimal.valueOf(100)).multiply(new BigDecimal(amount))
            .setScale(0, RoundingMode.CEILING).toBigInteger();
  }

  private User getUser(String owner) {
    User user;
    if (StringUtils.isBlank(owner)) {
      user = null;
    } else {
      try {
        // Any exception from the lookup is treated as "no such user", so the owner then falls back
        // to the email check.
        user = userManagement.getUserByLookupKey(owner);
      } catch (Exception e) {
        user = null;
      }
    }
    return user;
  }

  private String getUserGuid(User user) {
    return user == null ? "" : user.getId();
  }
}
