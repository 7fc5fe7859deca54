package com.talvirio.sdk.export.entity;

/**
 * A loaded banner as handed to the app: its placement.
 */
public class AiadBanner {
    private String placementId;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
