package com.bridalio.vault.apiuser;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

/**
 * Roles of API users; the names are the granted authorities the API controllers are secured with.
 */
public enum ApiUserRoleEnum implements LocalizedResource {

    ROLE_API_ADMIN(L10n.messageId("Administrator")),
    ROLE_API_MERCHANT(L10n.messageId("Merchant")),
    ROLE_API_CASHDESK(L10n.messageId("Cash desk"));

    private final String messageId;

    ApiUserRoleEnum(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
