/*
 * Plain holder of three name strings for a session user, each set and read through its own
 * accessor with no checks or derivation between them.
 */
package com.bridalio.vault.domain.spm;

/**
 * The user of an SPM session as the device shows it.
 */
public class UserInfo {

    private String loginName;
    private String userName;
    private String userNameFull;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNameFull() {
        return userNameFull;
    }

    public void setUserNameFull(String userNameFull) {
        this.userNameFull = userNameFull;
    }
}
