/*
 * Lists the identifier labels a quota can show, each holding a gettext message id. QuotaModel
 * resolves stored identifier names to these constants with valueOf, so constant names must match
 * those stored names exactly.
 */
package com.bridalio.vault.web.admin.manage.quota.model;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum IdentifierName implements LocalizedResource {
    ANY(L10n.messageId("Any")),
    PRINT(L10n.messageId("Print")),
    COPY(L10n.messageId("Copy")),
    COLOR(L10n.messageId("Color")),
    BW(L10n.messageId("Black&White"));

    private final String messageId;

    IdentifierName(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

}
