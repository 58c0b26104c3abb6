/*
 * Adapts a FilterResult of quota subjects into a Suggestion, with getModel turning each
 * QuotaSubject into a QuotaSubjectSuggestionModel for the base class.
 */
package com.bridalio.quota.web.admin.quotasubject;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.util.suggestion.Suggestion;
import com.bridalio.quota.quotasubject.QuotaSubject;

public class QuotaSubjectSuggestion extends Suggestion<QuotaSubject, QuotaSubjectSuggestionModel> {

	public QuotaSubjectSuggestion(FilterResult<QuotaSubject> delegate) {
		super(delegate);
	}

	/**
	 * Builds a new wrapper for each subject and keeps no state here.
	 */
	@Override
	protected QuotaSubjectSuggestionModel getModel(QuotaSubject input) {
		return new QuotaSubjectSuggestionModel(input);
	}
}
