/*
 * Checked exception for a failed authentication that can carry the id of the user session
 * involved; the id stays zero when a constructor that takes no id is used.
 */
package com.bridalio.spm;

public class AuthenticationFailedException extends Exception {

    private long userSessionId;

    public AuthenticationFailedException(String message, long userSessionId) {
        super(message);
        this.userSessionId = userSessionId;
    }

    public AuthenticationFailedException(long userSessionId) {
        this.userSessionId = userSessionId;
    }


    public AuthenticationFailedException(String message) {
        super(message);
    }

    /**
     * Supplies a default message, so getMessage is not null when this constructor is used.
     */
    public AuthenticationFailedException() {
        super("Authentication failed");
    }

    public long getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(long userSessionId) {
        this.userSessionId = userSessionId;
    }
}
