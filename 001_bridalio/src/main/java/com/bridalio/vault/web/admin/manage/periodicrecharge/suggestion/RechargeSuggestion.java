/*
 * Turns a filtered page of periodic recharges into a suggestion result. The base Suggestion is
 * given the FilterResult and calls getModel to wrap each recharge in a RechargeSuggestionModel.
 */
package com.bridalio.vault.web.admin.manage.periodicrecharge.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;

public class RechargeSuggestion extends Suggestion<PeriodicRecharge, RechargeSuggestionModel> {

    public RechargeSuggestion(FilterResult<PeriodicRecharge> delegate) {
        super(delegate);
    }

    @Override
    protected RechargeSuggestionModel getModel(PeriodicRecharge input) {
        return new RechargeSuggestionModel(input);
    }
}
