/*
 * Carries one page of results in final fields; convertContent maps the items to another type and
 * carries page number, page size and total page count over unchanged.
 */
package com.bridalio.vault.domain.usermanagement;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * One page of a paged listing, with its number and the total number of pages.
 */
public class PagedResponse<T> {

    private final List<T> content;
    private final int pageNumber;
    private final int pageSize;
    private final long totalPages;

    public PagedResponse(List<T> content, int pageNumber, int pageSize, long totalPages) {
        this.content = content;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.totalPages = totalPages;
    }

    /**
     * Applies the converter to each item in order and collects the results into a new list,
     * leaving this instance as it was. For example, page 2 of 5 holding three entities becomes
     * page 2 of 5 holding three converted items, and an empty page stays empty.
     */
    public <R> PagedResponse<R> convertContent(Function<? super T, ? extends R> converter) {
        List<R> converted = content.stream().map(converter).collect(Collectors.toList());
        return new PagedResponse<>(converted, pageNumber, pageSize, totalPages);
    }

    public List<T> getContent() {
        return content;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public long getTotalPages() {
        return totalPages;
    }
}
