/*
 * Form for creating an API user: the parent's state and role fields plus a name that must not be
 * blank.
 */
package com.bridalio.vault.web.admin.manage.apiuser.command;

import org.hibernate.validator.constraints.NotBlank;

public class CreateApiUserCommand extends EditApiUserCommand {

    @NotBlank
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
