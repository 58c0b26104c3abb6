/*
 * Tracks whether a resource is up and runs a hook only when that state changes.
 */
package com.bridalio.vault.util.monitoring;

/**
 * Abstract resource monitor.
 */
public abstract class ResourceMonitor {
    private boolean failed = false;

    /**
     * synchronized makes the check, the hook call and the flag change one step, so repeated
     * failure reports call the hook once.
     */
    public synchronized void reportUnreachable() {
        if(!failed) {
            whenFailedFirstTime();
            failed = true;
        }
    }

    public synchronized void reportReachable() {
        if(failed) {
            whenOkAgain();
            failed = false;
        }
    }

    protected abstract void whenFailedFirstTime();
    protected abstract void whenOkAgain();
}
