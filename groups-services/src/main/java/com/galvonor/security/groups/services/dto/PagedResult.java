package com.galvonor.security.groups.services.dto;

import java.util.List;

/**
 * One page of search results, with the number of all results.
 *
 * @param <T>
 *            the type of the results
 */
public class PagedResult<T> {

    /**
     * The results of the page.
     */
    private final List<T> items;

    /**
     * The number of results over all pages.
     */
    private final long total;

    /**
     * Creates the page.
     *
     * @param items
     *            the results of the page
     * @param total
     *            the number of results over all pages
     */
    public PagedResult(List<T> items, long total) {
        this.items = items;
        this.total = total;
    }

    /**
     * @return the results of the page
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * @return the number of results over all pages
     */
    public long getTotal() {
        return total;
    }
}
