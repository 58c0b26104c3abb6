/*
 * The payment system's QuotaIdentifierModel under this package's name; the constructor only passes
 * the delegate to the parent.
 */
package com.bridalio.vault.web.admin.manage.subject.model;

import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;

public class QuotaIdentifierModel extends com.bridalio.vault.web.admin.configure.paymentsystem.model.QuotaIdentifierModel {

    public QuotaIdentifierModel(QuotaIdentifier delegate) {
        super(delegate);
    }
}
