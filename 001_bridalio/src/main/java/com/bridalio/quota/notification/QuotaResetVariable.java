/*
 * Lists the placeholders allowed in quota reset templates, each paired with a translatable
 * description id. getVariableName turns underscores into dots, so quotaSubject_consumed appears as
 * "quotaSubject.consumed". Two helpers group the constants by level, whole quota or single
 * subject; quotaSubjects is in neither group.
 */
package com.bridalio.quota.notification;

import com.bridalio.gettext.L10n;
import com.bridalio.vault.util.template.TemplateVariable;

/**
 * Variables that can be used in quota reset notification.
 */
public enum QuotaResetVariable implements TemplateVariable {

    /* Basic quota */
    guid(L10n.messageId("quota GUID")),
    name(L10n.messageId("quota name")),
    limit(L10n.messageId("quota limit")),
    identifiers(L10n.messageId("quota identifiers")),

    // Assigned quota subjects
    quotaSubjects(L10n.messageId("assigned quota subjects")),

    /* Single quota subject */
    quotaSubject_guid(L10n.messageId("quota subject GUID")),
    quotaSubject_name(L10n.messageId("quota subject name")),
    // Sum of quota subject quota increases
    quotaSubject_increased(L10n.messageId("sum of quota increases")),
    // Sum of quota consumption
    quotaSubject_consumed(L10n.messageId("consumed from the quota"));

    private String messageId;

    QuotaResetVariable(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getVariableName() {
        return name().replaceAll("_", ".");
    }

    /**
     * Fields of one subject row, to be read inside a loop over quotaSubjects.
     */
    public static QuotaResetVariable[] quotaSubjectVariables() {
        return new QuotaResetVariable[]{quotaSubject_guid, quotaSubject_name, quotaSubject_increased,
                quotaSubject_consumed};
    }

    public static QuotaResetVariable[] quotaVariables() {
        return new QuotaResetVariable[]{guid, name, limit, identifiers};
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

}
