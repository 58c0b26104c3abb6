package com.bridalio.vault.quota;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DayOfWeek;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.Month;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.util.pageSupport.BasicFilter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;

/**
 * Quota administration service
 */
public interface QuotaAdministrationService {

  /**
   * Create new {@link Quota quota} with provided data.
   * <p>
   * Threshold logic body:
   * <pre>
   *
   * if thresholdEnabled is true then
   *      return new Quota with threshold = thresholdPercent.divide(100).multiply(amount).setScale(0, RoundingMode.CEILING).toBigInteger()
   *      and owner guid / owner email
   * else
   *      return new Quota for specified data without threshold and owner
   * </pre>
   * </p>
   *
   * @param name             of quota
   * @param amount           of quota
   * @param thresholdEnabled threshold enabled if true percent of used quota will be notified to owner
   * @param thresholdPercent percent how much percent of quota can be used to send report to owner
   * @param owner            username or an email address
   * @param identifierGuids  guids of {@link QuotaIdentifier quota identifiers} to link this quota with.
   * @param periodType       when period will end and quota will reset
   * @param numberOfDays     number of days in day-based period
   * @param dayOfWeek        day of week period
   * @param dayOfMonth       day of month in month/year-based period
   * @param month            month in year-based period
   * @return new quota
   * @throws com.bridalio.quota.shared.exception.IllegalInputException quota name is not unique / owner is neither a username nor an email address / periodType is not valid
   */
  Quota createQuota(String name, BigInteger amount, boolean thresholdEnabled, BigDecimal thresholdPercent, String owner,
                    List<String> identifierGuids, SchedulingPeriodType periodType, Integer numberOfDays,
                    DayOfWeek dayOfWeek, Integer dayOfMonth, Month month);

  /**
   * Update quota with provided data.
   * <p>
   * Threshold logic body:
   * <pre>
   *
   * thresholdEnabled = thresholdEnabled
   * threshold = thresholdPercent.divide(100).multiply(amount).setScale(0, RoundingMode.CEILING).toBigInteger()
   * ownerGuid = guid of owner user or empty
   * ownerEmail = owner if it is a valid email address, otherwise null
   * </pre>
   * </p>
   *
   * @param quotaGuid        of quota
   * @param name             of quota
   * @param amount           of quota
   * @param thresholdEnabled threshold enabled if true percent of used quota will be notified to owner
   * @param thresholdPercent percent how much percent of quota can be used to send report to owner
   * @param owner            username or an email address
   * @param identifierGuids  guids of {@link QuotaIdentifier quota identifiers} to link this quota with.
   * @param periodType       when period will end and quota will reset
   * @param numberOfDays     number of days in day-based period
   * @param dayOfWeek        day of week period
   * @param dayOfMonth       day of month in month/year-based period
   * @param month            month in year-based period
   * @throws com.bridalio.quota.shared.exception.IllegalInputException   quota name is not unique / owner is neither a username nor an email address / periodType is not valid
   * @throws com.bridalio.quota.shared.exception.EntityNotFoundException quota with specified guid doesn't exist
   */
  void updateQuota(String quotaGuid, String name, BigInteger amount, boolean thresholdEnabled, BigDecimal thresholdPercent,
                   String owner, List<String> identifierGuids, SchedulingPeriodType periodType, Integer numberOfDays, DayOfWeek dayOfWeek,
                   Integer dayOfMonth, Month month);

  /**
   * Find quota with provided guid.
   *
   * @param quotaGuid of quota to find
   * @return quota with specified guid
   * @throws com.bridalio.quota.shared.exception.EntityNotFoundException quota with specified guid doesn't exist
   */
  Quota findQuotaByGuid(String quotaGuid);

  /**
   * Find quotas with specified guids.
   *
   * @param guids of quotas to find
   * @return quotas with specified guids
   */
  List<Quota> findQuotasByGuids(Collection<String> guids);

  /**
   * Filter quota in paging mode.
   *
   * @param filter with search parameters
   * @return list of quotas satisfying filter parameters
   */
  FilterResult<Quota> filterQuotas(BaseFilter filter);

  /**
   * Removes quota with specified guid.
   *
   * @param quotaGuid of quota to remove.
   * @throws com.bridalio.quota.shared.exception.IllegalInputException quota is used by some entitlement
   */
  void removeQuota(String quotaGuid);

  /**
   * Removes specified quotas.
   *
   * @param quotaGuids of quotas to remove.
   * @throws com.bridalio.quota.shared.exception.IllegalInputException quota is used by some entitlement
   */
  void removeQuotas(List<String> quotaGuids);

  /**
   * Suggest quotas based on their name.
   *
   * @param query  used to suggest quotas
   * @param filter to limit returned suggestion
   * @return list of suggested quotas
   */
  FilterResult<Quota> suggestQuotas(String query, BasicFilter filter);

}
