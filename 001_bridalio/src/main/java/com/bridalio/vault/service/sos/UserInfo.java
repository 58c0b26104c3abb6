/*
 * A user's id, username, display name, e-mail and cost center, exposed through getters only; with
 * the default constructor alone, userId is 0 and the other fields are null.
 */
package com.bridalio.vault.service.sos;

public class UserInfo {
    private long userId;
    private String username;
    private String displayName;
    private String email;
    private CostCenterInfo costCenter;

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public CostCenterInfo getCostCenter() {
        return costCenter;
    }
}
