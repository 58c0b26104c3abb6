/*
 * Wraps an API user as a merchant for views and suggestion lookups. Its roles are exposed as role
 * models through a Guava transform. TO_MERCHANT_MODEL adapts API users in collection transforms.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;

import java.util.List;

public class MerchantAccountModel implements SuggestionModel {

    public static Function<ApiUser, MerchantAccountModel> TO_MERCHANT_MODEL =
            new Function<ApiUser, MerchantAccountModel>() {
                @Override
                public MerchantAccountModel apply(ApiUser input) {
                    return new MerchantAccountModel(input);
                }
            };

    private ApiUser delegate;

    public MerchantAccountModel(ApiUser delegate) {
        this.delegate = delegate;
    }


    @Override
    public String getId() {
        // String.valueOf gives the id as text, which is the form the suggestion model exposes.
        return String.valueOf(delegate.getId());
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    public ApiUserState getState() {
        return delegate.getState();
    }

    public List<MerchantRoleModel> getRoles() {
        // Lists.transform returns a lazy view, so each element read wraps the current role in a
        // new MerchantRoleModel, and later changes to the delegate's list show through.
        return Lists.transform(delegate.getRoles(), MerchantRoleModel.TO_MERCHANT_ROLE_MODEL);
    }
}
