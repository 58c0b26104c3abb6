/*
 * Wraps an Incident and forwards each getter to the held delegate, so each call returns whatever
 * the delegate reports at that moment. Two getters are renamed: getDescription returns the short
 * description and getDetail returns the long one.
 */
package com.bridalio.vault.web.admin.manage.incident.model;

import com.bridalio.vault.incident.Incident;
import com.bridalio.vault.incident.IncidentLevel;
import com.bridalio.vault.incident.IncidentSource;

import org.joda.time.DateTime;

public class IncidentModel {

    private Incident delegate;

    public IncidentModel(Incident delegate) {
        this.delegate = delegate;
    }

    public Long getId() {
        return delegate.getId();
    }

    public IncidentLevel getLevel() {
        return delegate.getLevel();
    }

    public IncidentSource getSource() {
        return delegate.getSource();
    }

    public DateTime getOccurrenceDate() {
        return delegate.getOccurrenceDate();
    }

    public String getDescription() {
        return delegate.getShortDescription();
    }

    public String getDetail() {
        return delegate.getLongDescription();
    }

    public String getErrorId() {
        return delegate.getErrorId();
    }
}
