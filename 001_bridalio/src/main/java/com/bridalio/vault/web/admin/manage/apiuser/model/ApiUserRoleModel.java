/*
 * Wraps an ApiUserRole for display, exposing its id and role, and bases equality and hash code on
 * the role id alone, so two wrappers of records with the same id count as one in sets or contains
 * checks.
 */
package com.bridalio.vault.web.admin.manage.apiuser.model;

import com.bridalio.vault.apiuser.ApiUserRole;
import com.bridalio.vault.apiuser.ApiUserRoleEnum;

public class ApiUserRoleModel {
    private ApiUserRole delegate;

    public ApiUserRoleModel(ApiUserRole delegate) {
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

        ApiUserRoleModel that = (ApiUserRoleModel) o;

        // The role value is never compared: wrappers whose roles both have id 7 are equal even if
        // their roles differ.
        if (delegate != null ? !delegate.getId().equals(that.delegate.getId()) : that.delegate.getId() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.getId().hashCode() : 0;
    }
}
