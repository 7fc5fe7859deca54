package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * One placement of the material list and the commodity it sells.
 */
public class PlacementEntity {
    private String placementKey;
    private ProductBean commodity;

    public String getPlacementKey() {
        return placementKey;
    }

    public ProductBean getCommodity() {
        return commodity;
    }
}
