/*
 * Read-only view of an ApiUser for the admin pages and suggestion lists; every getter reads
 * straight from the wrapped user, with the id turned into a String.
 */
package com.bridalio.vault.web.admin.manage.apiuser.model;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;

import java.util.List;

public class ApiUserModel implements SuggestionModel {
    private ApiUser delegate;

    public ApiUserModel(ApiUser delegate) {
        this.delegate = delegate;
    }

    public String getId() {
        return String.valueOf(delegate.getId());
    }

    public String getName() {
        return delegate.getName();
    }

    public ApiUserState getState() {
        return delegate.getState();
    }

    public List<ApiUserRoleModel> getRoles() {
        // Lists.transform returns a lazy view backed by the role list, so each ApiUserRoleModel is
        // created only when an element is read.
        return Lists.transform(delegate.getRoles(), ApiUserRoleModel::new);
    }
}
