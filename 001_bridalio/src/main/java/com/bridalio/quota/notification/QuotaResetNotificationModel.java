/*
 * Holds a reset quota's data for the reset email template: its identity, limit, a comma-joined
 * text of identifier names and a Scroll of per-subject usage rows. NotificationServiceImpl copies
 * each field into the template variable map, so the getters here supply the values that
 * placeholders refer to. A no-argument constructor with setters lets an instance be filled field
 * by field; the full constructor sets everything at once.
 */
package com.bridalio.quota.notification;

import com.bridalio.appinfrastructure.db.Scroll;

import java.math.BigInteger;

/**
 * Class used to send data when creating a Quota reset email.
 */
public class QuotaResetNotificationModel {

    private String guid;
    private String name;
    /**
     * BigInteger, so very large limits are not cut off.
     */
    private BigInteger limit;

    // the list of user friendly identifier names as a single comma delimited varchar
    // (e.g. "IP address, MAC address")
    private String identifiers;

    /**
     * Handed to the template unchanged under the quotaSubjects key; each element supplies one
     * subject's guid, name, increased and consumed values.
     */
    private Scroll<QuotaSubjectNotificationModel> quotaSubjects;

    public QuotaResetNotificationModel() {

    }

    public QuotaResetNotificationModel(String guid, String name, BigInteger limit, String identifiers,
                                       Scroll<QuotaSubjectNotificationModel> quotaSubjects) {

        this.guid = guid;
        this.name = name;
        this.limit = limit;
        this.identifiers = identifiers;
        this.quotaSubjects = quotaSubjects;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigInteger getLimit() {
        return limit;
    }

    public void setLimit(BigInteger limit) {
        this.limit = limit;
    }

    public String getIdentifiers() {
        return identifiers;
    }

    public void setIdentifiers(String identifiers) {
        this.identifiers = identifiers;
    }

    public Scroll<QuotaSubjectNotificationModel> getQuotaSubjects() {
        return quotaSubjects;
    }

    public void setQuotaSubjects(Scroll<QuotaSubjectNotificationModel> quotaSubjects) {
        this.quotaSubjects = quotaSubjects;
    }
}
