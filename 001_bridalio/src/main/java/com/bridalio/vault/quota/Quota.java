/*
 * Maps a quota record to the QUOTA table: a named limit value with an optional threshold, an owner
 * stored as a guid and email, a cascaded scheduling period and an eagerly loaded set of quota
 * identifiers. The package-private constructors and setters are used by the administration service
 * in this package, and getters are public. A quota starts ENABLED and moves to REMOVED through
 * remove(), which is a soft delete that keeps the row. Equality and hash code depend on guid
 * alone, so two instances with the same guid are equal whatever their other fields hold.
 */
package com.bridalio.vault.quota;

import com.google.common.collect.ImmutableSet;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriod;
import com.bridalio.quota.shared.exception.ErrorMessageKey;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;
import com.bridalio.quota.util.Validate;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Class represents quota.
 */
@Entity
@Table(name = "QUOTA")
public class Quota {

  /**
   * Supplied by the caller at construction and used as the primary key, the join key for
   * identifiers and the basis of equals and hashCode.
   */
  @Id
  @Column(name = "GUID")
  private String guid;

  @Column(name = "NAME", nullable = false)
  private String name;

  @Column(name = "VALUE", nullable = false)
  private BigInteger value;

  /**
   * A Boolean wrapper, so a row whose column is null loads as null, and isThresholdEnabled then
   * returns null rather than false.
   */
  @Column(name = "THRESHOLD_ENABLED")
  private Boolean thresholdEnabled;

  @Column(name = "THRESHOLD")
  private BigInteger threshold;

  @Column(name = "OWNER_GUID")
  private String ownerGuid;

  @Column(name = "OWNER_EMAIL")
  private String ownerEmail;

  /**
   * Cascade ALL means persisting, merging or removing the quota through the persistence context
   * does the same to its scheduling period row.
   */
  @OneToOne(cascade = CascadeType.ALL)
  @JoinColumn(name = "SCHEDULING_PERIOD_ID")
  private SchedulingPeriod period;

  @Column(name = "STATE")
  @Enumerated(EnumType.STRING)
  private QuotaState state;

  /**
   * Null until remove() sets it to the quota's guid, so a removed row has a distinct non-null
   * value in this column.
   */
  @Column(name = "deleted_flag")
  private String deletedFlag;

  /**
   * Loaded eagerly with a separate SELECT rather than a join, through the QUOTA_QUOTA_IDENTIFIER
   * link table.
   */
  @ManyToMany(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "QUOTA_QUOTA_IDENTIFIER",
          joinColumns = @JoinColumn(name = "QUOTA_GUID", referencedColumnName = "GUID"),
          inverseJoinColumns = @JoinColumn(name = "IDENTIFIER_ID"))
  private Set<QuotaIdentifier> identifiers;

  /**
   * Used by JPA when loading rows, and starts with an empty mutable set so identifiers is non-null
   * before hydration.
   */
  private Quota() {
    this.identifiers = new HashSet<>();
  }

  Quota(String guid, String name, BigInteger value, boolean thresholdEnabled, BigInteger threshold,
        String ownerGuid, String ownerEmail, SchedulingPeriod period, Set<QuotaIdentifier> identifiers) {
    this.guid = guid;
    this.name = name;
    this.value = value;
    this.thresholdEnabled = thresholdEnabled;
    this.threshold = threshold;
    this.ownerGuid = ownerGuid;
    this.ownerEmail = ownerEmail;
    this.period = period;
    // Copied into an ImmutableSet, so later changes to the caller's set do not reach the quota,
    // and the stored set cannot be modified.
    this.identifiers = ImmutableSet.copyOf(identifiers);
    this.state = QuotaState.ENABLED;
  }

  Quota(String guid, String name, BigInteger value, SchedulingPeriod period, Set<QuotaIdentifier> identifiers) {
    // Delegates with threshold disabled, a null threshold and null owner guid and email.
    this(guid, name, value, false, null, null, null, period, identifiers);
  }

  void remove() {
    // Throws if the quota is already REMOVED, so calling remove twice fails instead of rewriting
    // the flag.
    Validate.isTrue(state != QuotaState.REMOVED, ErrorMessageKey.INVALID_STATE, "Quota is already in [%s] state", state);
    state = QuotaState.REMOVED;
    this.deletedFlag = guid;
  }

  public String getGuid() {
    return guid;
  }

  public BigInteger getValue() {
    return value;
  }

  void setValue(BigInteger value) {
    this.value = value;
  }

  public Set<QuotaIdentifier> getIdentifiers() {
    return identifiers;
  }

  void setIdentifiers(Set<QuotaIdentifier> identifiers) {
    // Stores the given set itself, unlike the constructor which copies it.
    this.identifiers = identifiers;
  }

  public String getName() {
    return name;
  }

  void setName(String name) {
    this.name = name;
  }

  public SchedulingPeriod getPeriod() {
    return period;
  }

  public QuotaState getState() {
    return state;
  }

  void setPeriod(SchedulingPeriod period) {
    this.period = period;
  }

  public Boolean isThresholdEnabled() {
    return thresholdEnabled;
  }

  public void setThresholdEnabled(Boolean thresholdEnabled) {
    this.thresholdEnabled = thresholdEnabled;
  }

  public BigInteger getThreshold() {
    return threshold;
  }

  public void setThreshold(BigInteger threshold) {
    this.threshold = threshold;
  }

  public String getOwnerGuid() {
    return ownerGuid;
  }

  public void setOwnerGuid(String ownerGuid) {
    this.ownerGuid = ownerGuid;
  }

  public String getOwnerEmail() {
    return ownerEmail;
  }

  public void setOwnerEmail(String ownerEmail) {
    this.ownerEmail = ownerEmail;
  }

  public String getDeletedFlag() {
    return this.deletedFlag;
  }

  public void setDeletedFlag(String deletedFlag) {
    this.deletedFlag = deletedFlag;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass comparison means a subclass instance (such as a persistence proxy) is never equal
    // to a plain Quota.
    if (o == null || getClass() != o.getClass()) return false;

    Quota quota = (Quota) o;

    if (!guid.equals(quota.guid)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return guid.hashCode();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Quota{");
    sb.append("guid='").append(guid).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", value=").append(value);
    sb.append('}');
    return sb.toString();
  }
}
