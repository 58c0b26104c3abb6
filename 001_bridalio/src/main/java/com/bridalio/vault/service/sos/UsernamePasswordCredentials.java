/*
 * Holds a username and a password in final fields set by the constructor; no getters are declared.
 */
package com.bridalio.vault.service.sos;

public class UsernamePasswordCredentials {
    private final String username;
    private final String password;

    public UsernamePasswordCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
