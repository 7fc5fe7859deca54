package com.ralrilor.app.paylibrary.config;

import java.util.ArrayList;

/**
 * The product ids of the stored config, for the store's product query.
 */
public class ProductIdsBucket {
    private ArrayList<String> inappProductIds = new ArrayList<>();

    public ArrayList<String> getInappProductIds() {
        return inappProductIds;
    }

    public void setInappProductIds(ArrayList<String> inappProductIds) {
        this.inappProductIds = inappProductIds;
    }
}
