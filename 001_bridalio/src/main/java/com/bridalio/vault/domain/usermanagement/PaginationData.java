package com.bridalio.vault.domain.usermanagement;

/**
 * Which page of a paged user listing to load (pages are numbered from 0).
 */
public class PaginationData {

    private final int pageNumber;
    private final int pageSize;

    public PaginationData(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
