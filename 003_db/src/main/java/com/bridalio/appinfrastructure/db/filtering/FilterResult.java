/*
 * Holds a list of results with a total count and the page number and page size, and can take
 * missing paging values from a filter.
 */
package com.bridalio.appinfrastructure.db.filtering;

import java.util.List;

public class FilterResult<T> {

	private int total;
	private List<T> results;
	private Integer page;
	private Integer pageSize;

	public FilterResult(final int total, final List<T> list, final Integer page, final Integer pageSize) {
		this.total = total;
		this.results = list;
		this.page = page;
		this.pageSize = pageSize;
	}

	/**
	 * With no filter, or no paging set on it, page becomes 1 and pageSize becomes total, so 37
	 * unpaged rows read as page 1 of size 37.
	 */
	public FilterResult(final int total, final List<T> list, BaseFilter filter) {
		this(
				total,
				list,
				filter != null && filter.getPage() != null ? filter.getPage() : 1,
				filter != null && filter.getPageSize() != null ? filter.getPageSize() : total);
	}

	public int getTotal() {
		return total;
	}

	public List<T> getResults() {
		return results;
	}

	public Integer getPage() {
		return page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

}
