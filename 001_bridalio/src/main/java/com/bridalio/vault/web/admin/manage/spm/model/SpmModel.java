/*
 * Read-only view of a single spm for admin pages. Each getter reads directly from the wrapped
 * object: id, name, state, authorization state, serial number, MAC and IP addresses, and firmware
 * version.
 */
package com.bridalio.vault.web.admin.manage.spm.model;

import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmAuthorizationState;
import com.bridalio.vault.domain.spm.SpmState;

public class SpmModel {

    private Spm delegate;

    public SpmModel(Spm delegate) {
        this.delegate = delegate;
    }

    public Long getId() {
        return delegate.getId();
    }

    public String getName() {
        // A null name becomes an empty string, as in the closure view, while the other string
        // getters pass null through unchanged.
        return delegate.getName() == null ? "" : delegate.getName();
    }

    public SpmState getState() {
        return delegate.getState();
    }

    public SpmAuthorizationState getAuthorizationState() {
        return delegate.getAuthorizationState();
    }

    public String getSerialNumber() {
        return delegate.getSerialNumber();
    }

    public String getMacAddress() {
        return delegate.getMacAddress();
    }

    public String getIpAddress() {
        return delegate.getIpAddress();
    }

    public String getFirmwareVersion() {
        return delegate.getFirmwareVersion();
    }

}
