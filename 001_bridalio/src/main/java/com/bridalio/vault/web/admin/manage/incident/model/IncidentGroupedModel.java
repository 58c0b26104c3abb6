/*
 * Wraps an IncidentGrouped and exposes its count, source, level and short description through
 * getters that read the delegate on each call. getDescription returns the short description.
 */
package com.bridalio.vault.web.admin.manage.incident.model;

import com.bridalio.vault.incident.IncidentGrouped;
import com.bridalio.vault.incident.IncidentLevel;
import com.bridalio.vault.incident.IncidentSource;

public class IncidentGroupedModel {

    private IncidentGrouped delegate;

    public IncidentGroupedModel(IncidentGrouped delegate) {
        this.delegate = delegate;
    }

    public Long getCount() {
        return delegate.getCount();
    }

    public IncidentSource getSource() {
        return delegate.getSource();
    }

    public IncidentLevel getLevel() {
        return delegate.getLevel();
    }

    public String getDescription() {
        return delegate.getShortDescription();
    }
}
