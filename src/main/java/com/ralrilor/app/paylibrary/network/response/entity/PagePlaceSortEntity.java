package com.ralrilor.app.paylibrary.network.response.entity;

import java.util.List;

/**
 * The placement keys shown on one page, in order.
 */
public class PagePlaceSortEntity {
    private String pageKey;
    private List<String> placementList;

    public String getPageKey() {
        return pageKey;
    }

    public List<String> getPlacementList() {
        return placementList;
    }
}
