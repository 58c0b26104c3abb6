/*
 * Wraps an API user role, exposing its id and role value. TO_MERCHANT_ROLE_MODEL is used by the
 * merchant model's lazy role view. Equality and hash code use the role id.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.base.Function;
import com.bridalio.vault.apiuser.ApiUserRole;
import com.bridalio.vault.apiuser.ApiUserRoleEnum;

public class MerchantRoleModel {

    public static Function<ApiUserRole, MerchantRoleModel> TO_MERCHANT_ROLE_MODEL =
            new Function<ApiUserRole, MerchantRoleModel>() {
                @Override
                public MerchantRoleModel apply(ApiUserRole input) {
                    return new MerchantRoleModel(input);
                }
            };


    private ApiUserRole delegate;

    public MerchantRoleModel(ApiUserRole delegate) {
        this.delegate = delegate;
    }

    public Long getId() {
        return delegate.getId();
    }

    public ApiUserRoleEnum getRole() {
        return delegate.getRole();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MerchantRoleModel that = (MerchantRoleModel) o;

        if (delegate != null ? !delegate.getId().equals(that.delegate.getId()) :
                that.delegate.getId() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: only the role id feeds the hash.
        return delegate != null ? delegate.getId().hashCode() : 0;
    }
}
