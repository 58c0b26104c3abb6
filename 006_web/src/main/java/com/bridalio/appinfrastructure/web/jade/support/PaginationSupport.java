/*
 * Derives pager values from a FilterResult once, in the constructor. A missing page becomes 1, and
 * the page count is a ceiling division of the total.
 */
package com.bridalio.appinfrastructure.web.jade.support;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;

/**
 * Pager of a listing page: current page, number of pages and of results.
 */
public class PaginationSupport {

	private final int page;
	private final int pageCount;
	private final int total;

	public PaginationSupport(FilterResult<?> result) {
		this.total = result.getTotal();
		this.page = result.getPage() == null ? 1 : result.getPage();
		Integer pageSize = result.getPageSize();
		// 45 results at 20 per page give (45 + 19) / 20 = 3 pages; zero results, or a missing or
		// non-positive page size, still give 1 page.
		this.pageCount = pageSize == null || pageSize <= 0 ? 1 : Math.max(1, (total + pageSize - 1) / pageSize);
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getTotal() {
		return total;
	}
}
