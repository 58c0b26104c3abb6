/*
 * Mutable state for one user-authentication flow: a session id plus flags for whether a session
 * start, a certificate and signed data have arrived and whether a subflow is running. Every field
 * starts at 0 or false and changes only through its setter, and no method here enforces any order
 * between them.
 */
package com.bridalio.fpb.server.handlers.context;

public class UserAuthenticationHandlerContext {
    /**
     * Zero until setSessionId is called, so zero cannot be told apart from an unset id.
     */
    private long sessionId;
    private boolean subflowRunning;
    private boolean sessionStartReceived;
    private boolean certReceived;
    private boolean signedDataReceived;

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
    public long getSessionId() {
        return sessionId;
    }

    public boolean isSubflowRunning() {
        return subflowRunning;
    }
    public void setSubflowRunning(boolean subflowRunning) {
        this.subflowRunning = subflowRunning;
    }

    public void setSessionStartReceived(boolean sessionStartReceived) {
        this.sessionStartReceived = sessionStartReceived;
    }
    public boolean isSessionStartReceived() {
        return sessionStartReceived;
    }

    public void setCertReceived(boolean certReceived) {
        this.certReceived = certReceived;
    }
    public boolean isCertReceived() {
        return certReceived;
    }

    public void setSignedDataReceived(boolean signedDataReceived) {
        this.signedDataReceived = signedDataReceived;
    }
    public boolean isSignedDataReceived() {
        return signedDataReceived;
    }
}
