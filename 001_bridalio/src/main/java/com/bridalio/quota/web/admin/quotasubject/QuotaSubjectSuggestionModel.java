/*
 * Presents a quota subject as a suggestion entry, reading its GUID and name from the wrapped
 * subject on each call.
 */
package com.bridalio.quota.web.admin.quotasubject;

import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;
import com.bridalio.quota.quotasubject.QuotaSubject;

public class QuotaSubjectSuggestionModel implements SuggestionModel {

	private QuotaSubject delegate;

	public QuotaSubjectSuggestionModel(QuotaSubject delegate) {
		this.delegate = delegate;
	}

	/**
	 * The GUID serves as the suggestion id.
	 */
	public String getId() {
		return delegate.getGuid();
	}

	public String getName() {
		return delegate.getName();
	}
}
