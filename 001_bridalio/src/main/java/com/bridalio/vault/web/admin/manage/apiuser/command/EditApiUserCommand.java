/*
 * Form fields for editing an API user: a required state and a list of role ids. The list is stored
 * and returned by reference, with no copy made.
 */
package com.bridalio.vault.web.admin.manage.apiuser.command;

import com.bridalio.vault.apiuser.ApiUserState;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

public class EditApiUserCommand {

    @NotNull
    private ApiUserState state;

    /**
     * Starts empty, so a form that submits no roles reads as an empty list rather than null.
     */
    private List<Long> roles = new ArrayList<>();

    public ApiUserState getState() {
        return state;
    }

    public void setState(ApiUserState state) {
        this.state = state;
    }

    public List<Long> getRoles() {
        return roles;
    }

    public void setRoles(List<Long> roles) {
        this.roles = roles;
    }
}
