/*
 * One page of results: its items, whether more remain, and a next-page token.
 */
package com.solnoto.chillx.model;

import java.util.ArrayList;
import java.util.List;

public final class PagedResult<T> {
    public String nextToken;
    public boolean hasMore;
    public List<T> items;

    public PagedResult() {
        items = new ArrayList<T>();
    }
}
