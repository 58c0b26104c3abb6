/*
 * Adapts a filtered result of ApiUser records to the Suggestion base class, supplying getModel so
 * each user is wrapped as an ApiUserModel.
 */
package com.bridalio.vault.web.admin.manage.apiuser.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;

public class ApiUserSuggestion extends Suggestion<ApiUser, ApiUserModel> {
    public ApiUserSuggestion(FilterResult<ApiUser> delegate) {
        super(delegate);
    }

    @Override
    protected ApiUserModel getModel(ApiUser input) {
        return new ApiUserModel(input);
    }
}
