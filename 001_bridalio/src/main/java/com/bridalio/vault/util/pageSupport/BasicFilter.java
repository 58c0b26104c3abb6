/*
 * Builds BaseFilter instances for flat tables through static factories. Each factory fixes the
 * sort order and sort columns, and four of them also set the page and page size.
 */
package com.bridalio.vault.util.pageSupport;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;

/**
 * Filter for flat tabular data.
 */
public class BasicFilter extends BaseFilter {

  private BasicFilter(SortOrder sortOrder, final String... sortColumns) {
    // BaseFilter takes the sort columns as a supplier, and this lambda returns the same varargs
    // array on every call.
    super(() -> sortColumns, sortOrder);
  }

  public static BasicFilter of(Integer page, Integer pageSize, SortOrder sortOrder, String... sortColumns) {
    BasicFilter filter = new BasicFilter(sortOrder, sortColumns);
    filter.setPage(page);
    filter.setPageSize(pageSize);
    return filter;
  }

  /**
   * Sets no page or page size, leaving whatever BaseFilter holds by default. The result is typed
   * as BaseFilter rather than BasicFilter.
   */
  public static BaseFilter ofAsc(String... sortColumns) {
    return new BasicFilter(SortOrder.ASC, sortColumns);
  }

  public static BaseFilter ofDesc(String... sortColumns) {
    return new BasicFilter(SortOrder.DESC, sortColumns);
  }

  public static BasicFilter of5on1Desc(String... sortColumns) {
    BasicFilter filter = new BasicFilter(SortOrder.DESC, sortColumns);
    filter.setPage(1);
    filter.setPageSize(5);
    return filter;
  }

  public static BasicFilter of8on1Asc(String... sortColumns) {
    BasicFilter filter = new BasicFilter(SortOrder.ASC, sortColumns);
    filter.setPage(1);
    filter.setPageSize(8);
    return filter;
  }

  /**
   * Same as of5on1Desc("id"): the first page of five rows, highest ids first.
   */
  public static BasicFilter of5on1DescId() {
    BasicFilter filter = new BasicFilter(SortOrder.DESC, "id");
    filter.setPage(1);
    filter.setPageSize(5);
    return filter;
  }

}
