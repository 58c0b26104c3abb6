package com.bridalio.appinfrastructure.db.filtering;

/**
 * Paging and ordering of a filtered listing; subclasses add their criteria and are bound from request parameters.
 *
 * @param <C>
 *            sort columns the listing offers
 */
public class BaseFilter<C extends SortColumn> {

	private Integer page;
	private Integer pageSize;
	private C sortColumn;
	private SortOrder sortOrder;

	public BaseFilter(C sortColumn) {
		this(sortColumn, SortOrder.ASC);
	}

	public BaseFilter(C sortColumn, SortOrder sortOrder) {
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public C getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(C sortColumn) {
		this.sortColumn = sortColumn;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
}
