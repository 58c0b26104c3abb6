/*
 * Wraps a filtered result of API users as a Suggestion, with getModel presenting each ApiUser as a
 * MerchantAccountModel; nothing else is overridden or added.
 */
package com.bridalio.vault.web.cashdesk.viewmodel.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.web.cashdesk.viewmodel.MerchantAccountModel;

public class MerchantSuggestion extends Suggestion<ApiUser, MerchantAccountModel> {
    public MerchantSuggestion(FilterResult<ApiUser> delegate) {
        super(delegate);
    }

    @Override
    protected MerchantAccountModel getModel(ApiUser input) {
        return new MerchantAccountModel(input);
    }
}
