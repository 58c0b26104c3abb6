/*
 * Maps a fixed role row whose id has no generator and must be set explicitly. The role is stored
 * by enum name, and the role ids given to the service are looked up against these ids.
 */
package com.bridalio.vault.apiuser;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One row per {@link ApiUserRoleEnum}, created with the schema.
 */
@Entity
@Table(name = "API_USER_ROLE")
public class ApiUserRole {

    @Id
    @Column(name = "ID")
    private Long id;

    @Column(name = "ROLE")
    @Enumerated(EnumType.STRING)
    private ApiUserRoleEnum role;

    public Long getId() {
        return id;
    }

    public ApiUserRoleEnum getRole() {
        return role;
    }
}
