package com.bridalio.appinfrastructure.web.util.suggestion;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;

import java.util.List;
import java.util.stream.Collectors;

public abstract class Suggestion<F, T> {
	protected FilterResult<F> delegate;

	public Suggestion(FilterResult<F> delegate) {
		this.delegate = delegate;
	}

	public int getTotalCount() {
		return delegate.getTotal();
	}

	public int getCount() {
		return delegate.getResults().size();
	}

	public int getPage() {
		return delegate.getPage();
	}

	public int getPageSize() {
		return delegate.getPageSize();
	}

	// True when the total count exceeds the results covered up to the current page.
	public boolean isMore() {
		return getPage() * getPageSize() < getTotalCount();
	}

	public List<T> getResults() {
		return delegate.getResults().stream().map(this::getModel).collect(Collectors.toList());
	}

	// Converts a single filter result into its suggestion representation.
	protected abstract T getModel(F item);
}
