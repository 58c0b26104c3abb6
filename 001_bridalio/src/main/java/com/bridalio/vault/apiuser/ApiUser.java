/*
 * Persists an API user with its hashed password, state, failed-login counter and roles. Removal is
 * a soft delete through the deleted column rather than a deleted row. The administration service
 * builds users through the factory and changes them through the setters, and the DAO reads only
 * rows whose deleted value is still -1.
 */
package com.bridalio.vault.apiuser;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A system that uses the REST APIs (a merchant, a cash desk application, an administrator), logging in by name and password.
 */
@Entity
@Table(name = "API_USER")
public class ApiUser {

    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "API_USER_SEQUENCE")
    @SequenceGenerator(name = "API_USER_SEQUENCE", sequenceName = "API_USER_SEQUENCE")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "PASSWORD")
    private String password;

    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private ApiUserState state;

    /**
     * -1 marks a live user. Every DAO query filters on it, so once remove() writes the id here the
     * row drops out of all lookups while staying in the table.
     */
    @Column(name = "DELETED")
    private Long deleted = -1L;

    @Column(name = "INVALID_LOGIN_COUNT")
    private int invalidLoginCount;

    /**
     * Loaded eagerly, by a separate select instead of a join. The factory and setRoles copy the
     * given list, while the getter returns the held list itself.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinTable(name = "API_USER_ROLES",
            joinColumns = @JoinColumn(name = "API_USER_ID"),
            inverseJoinColumns = @JoinColumn(name = "API_USER_ROLE_ID"))
    private List<ApiUserRole> roles = new ArrayList<>();

    public static ApiUser of(String name, String password, ApiUserState state, List<ApiUserRole> roles) {
        ApiUser apiUser = new ApiUser();
        apiUser.name = name;
        apiUser.password = password;
        apiUser.state = state;
        apiUser.roles = new ArrayList<>(roles);
        return apiUser;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public ApiUserState getState() {
        return state;
    }

    public int getInvalidLoginCount() {
        return invalidLoginCount;
    }

    public List<ApiUserRole> getRoles() {
        return roles;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setState(ApiUserState state) {
        this.state = state;
    }

    public void setInvalidLoginCount(int invalidLoginCount) {
        this.invalidLoginCount = invalidLoginCount;
    }

    public void setRoles(List<ApiUserRole> roles) {
        this.roles = new ArrayList<>(roles);
    }

    /**
     * For a user with id 7 this leaves state REMOVED and deleted 7. Later lookups by id or name
     * then find nothing, and the service's duplicate-name check no longer sees the name.
     */
    public void remove() {
        this.state = ApiUserState.REMOVED;
        this.deleted = id;
    }
}
