/*
 * Adapts a filtered Quota result into suggestions, with the base class calling getModel to turn
 * each quota into a model that exposes its guid and name.
 */
package com.bridalio.vault.web.admin.manage.quota.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.vault.quota.Quota;

public class QuotaSuggestion extends Suggestion<Quota, QuotaSuggestionModel> {
    public QuotaSuggestion(FilterResult<Quota> delegate) {
        super(delegate);
    }

    @Override
    protected QuotaSuggestionModel getModel(Quota input) {
        return new QuotaSuggestionModel(input);
    }
}
