package com.ralrilor.app.paylibrary.network.response.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The material list of an app: its placements and the order of placements on each page.
 */
public class SDKConfigBean {
    private ArrayList<PlacementEntity> placementList;
    private List<PagePlaceSortEntity> pagePlaceSort;

    public ArrayList<PlacementEntity> getPlacementList() {
        return placementList;
    }

    public List<PagePlaceSortEntity> getPagePlaceSort() {
        return pagePlaceSort;
    }
}
