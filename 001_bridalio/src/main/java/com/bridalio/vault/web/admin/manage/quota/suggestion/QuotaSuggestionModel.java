/*
 * Presents a quota as a suggestion entry, reading its guid as the id and its name from the wrapped
 * quota on each call.
 */
package com.bridalio.vault.web.admin.manage.quota.suggestion;

import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.vault.quota.Quota;

public class QuotaSuggestionModel implements SuggestionModel {
    private Quota delegate;

    public QuotaSuggestionModel(Quota delegate) {
        this.delegate = delegate;
    }

    public String getId() {
        return delegate.getGuid();
    }

    public String getName() {
        return delegate.getName();
    }
}
