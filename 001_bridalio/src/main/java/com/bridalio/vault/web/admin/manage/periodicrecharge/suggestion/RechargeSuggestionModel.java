/*
 * Exposes only a periodic recharge's id, as a string, and its name, the pair a suggestion entry
 * shows.
 */
package com.bridalio.vault.web.admin.manage.periodicrecharge.suggestion;

import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;

public class RechargeSuggestionModel implements SuggestionModel {
    private PeriodicRecharge delegate;

    public RechargeSuggestionModel(PeriodicRecharge delegate) {
        this.delegate = delegate;
    }

    /**
     * The numeric id is turned into text with toString.
     */
    public String getId() {
        return delegate.getId().toString();
    }

    public String getName() {
        return delegate.getName();
    }
}
