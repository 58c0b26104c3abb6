/*
 * Carries one authenticated principal for Spring Security. The framework reads username, password,
 * authorities and the account flags through the UserDetails methods, while application code reads
 * getId and getName. All state is set once in the constructors and never changed afterwards.
 */
package com.bridalio.appinfrastructure.security;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The authenticated user: a user-management user (the id is its guid) or an API user (the id is its number as text).
 */
public class SimpleUserDetails implements UserDetails {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final String username;
    private final String password;
    private final boolean enabled;
    private final boolean locked;
    private final Collection<GrantedAuthority> authorities;

    public SimpleUserDetails(String id, String name, String username, String password, boolean enabled,
                             Collection<? extends GrantedAuthority> authorities) {
        // Accounts built without a lock flag are unlocked.
        this(id, name, username, password, enabled, authorities, false);
    }

    public SimpleUserDetails(String id, String name, String username, String password, boolean enabled,
                             Collection<? extends GrantedAuthority> authorities, boolean locked) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.password = password;
        this.enabled = enabled;
        this.locked = locked;
        // Copies the given authorities into a new list, so later changes to the caller's
        // collection are not seen here; a null collection throws NullPointerException from the
        // ArrayList copy constructor.
        this.authorities = new ArrayList<>(authorities);
    }

    /**
     * Text for both kinds of user; the API controllers turn it back into a number with
     * Long.valueOf, which throws NumberFormatException for any non-numeric id.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public Collection<GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isAccountNonLocked() {
        // Spring Security asks the positive question, so the stored flag is inverted.
        return !locked;
    }

    @Override
    public boolean isAccountNonExpired() {
        // Expiry is not tracked: accounts and credentials of this type never expire.
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }
}
