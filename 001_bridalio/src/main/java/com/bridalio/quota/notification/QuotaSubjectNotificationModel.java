/*
 * One quota subject's row in the reset email: its guid and name, the sum of its quota increases
 * and how much it consumed, both as BigInteger. NotificationServiceImpl places these rows, inside
 * the reset model's quotaSubjects, in the template's variable map.
 */
package com.bridalio.quota.notification;

import java.math.BigInteger;

public class QuotaSubjectNotificationModel {

    private String guid;
    private String name;
    private BigInteger increased;
    private BigInteger consumed;

    public QuotaSubjectNotificationModel() {

    }

    public QuotaSubjectNotificationModel(String guid, String name, BigInteger increased, BigInteger consumed) {
        this.guid = guid;
        this.name = name;
        this.increased = increased;
        this.consumed = consumed;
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

    public BigInteger getIncreased() {
        return increased;
    }

    public void setIncreased(BigInteger increased) {
        this.increased = increased;
    }

    public BigInteger getConsumed() {
        return consumed;
    }

    public void setConsumed(BigInteger consumed) {
        this.consumed = consumed;
    }
}
