/*
 * Lists the quota system's error cases. Each one holds its message id text, and most wrap that
 * text in L10n.messageId. getMessageId fulfils the gettext LocalizedResource contract, and
 * BusinessException passes its value up alongside the exception's format arguments. Texts
 * containing {0} expect an argument when the exception is built.
 */
package com.bridalio.quota.shared.exception;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum ErrorMessageKey implements LocalizedResource {

    INVALID_CUSTOMER_LOOKUP_KEY(L10n.messageId("Customer with username '{0}' does not exist.")),
    INVALID_USER_GUID(L10n.messageId("A user with guid '{0}' does not exist.")),
    INVALID_USER_LOOKUP_KEY_OR_EMAIL(L10n.messageId("'{0}' is an invalid email address or a user with the username does not exist.")),
    USER_EMAIL_HAS_TO_BE_SPECIFIED(L10n.messageId("User '{0}' does not have an email address specified for the account.")),
    /**
     * NULL_ARGUMENT and BLANK_ARGUMENT share the same text, so only the key tells them apart.
     */
    NULL_ARGUMENT(L10n.messageId("Form contains empty required value.")),
    BLANK_ARGUMENT(L10n.messageId("Form contains empty required value.")),
    INVALID_STATE(L10n.messageId("Invalid status '{0}'.")),
    INVALID_VALUE(L10n.messageId("Invalid value '{0}'.")),
    INVALID_ARGUMENT(L10n.messageId("Invalid argument")),
    RESERVATION_OVER_LIMIT(L10n.messageId("The reservation is over the limit.")),
    RESERVATION_DOES_NOT_EXIST(L10n.messageId("The reservation does not exist.")),
    INVALID_QUOTA_SUBJECT_GUID(L10n.messageId("An invalid quota subject guid {0}")),
    INVALID_QUOTA_GUID(L10n.messageId("An invalid quota guid {0}")),
    QUOTA_CREATE_NON_UNIQUE_NAME(L10n.messageId("Quota with name '{0}' is a duplicate.")),
    INVALID_AMOUNT(L10n.messageId("Amount has to be greater than 0.")),
    INVALID_QUOTA_IDENTIFIERS(L10n.messageId("Invalid quota identifiers")),
    DELETE_USED_QUOTA_IDENTIFIER(L10n.messageId("The used quota identifier cannot be deleted.")),
    DELETE_QUOTA_USED_BY_ENTITLEMENTS(L10n.messageId("The used quota cannot be removed as it is being used by one or more entitlements.")),
    ALREADY_CANCELLED_RESERVATION(L10n.messageId("The operation cannot be performed. The reservation ''{0}'' has already been cancelled.")),
    ALREADY_SETTLED_RESERVATION(L10n.messageId("The operation cannot be performed. The reservation ''{0}'' has already been settled.")),
    TEMPLATE_PARSER_ERROR(L10n.messageId("The notification body contains unexpected character close to {0}.")),
    TEMPLATE_UNKNOWN_VARIABLES(L10n.messageId("The notification body contains unknown variables: {0}")),
    TEMPLATE_ERROR(L10n.messageId("The notification body contains an error.")),
    /**
     * These last two entries store raw strings instead of going through L10n.messageId.
     */
    INVALID_RESERVATION_GUID("Invalid reservation guid"),
    INVALID_REQUEST_GUID("Invalid request guid"),
    ;

    private final String messageKey;

    /**
     * The enum stores the string exactly as given.
     */
    ErrorMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * This is the value BusinessException sends to its superclass as the message id, and it is
     * also the default message.
     */
    @Override
    public String getMessageId() {
        return messageKey;
    }
}
