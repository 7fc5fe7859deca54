/*
 * A commodity as the config describes it, plus its store details, which are filled in afterwards
 * through the setters; Material wraps one image URL, used for the icon and the load image.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * A commodity with its icon and load material; name and prices are filled from the store.
 */
public class ProductBean {
    /**
     * commodityKey, icon and load have getters only, so code using this class can read them but
     * not change them.
     */
    private String commodityKey;
    private Material icon;
    private Material load;
    /**
     * Null until a caller sets them; nothing in this class derives them from the other fields.
     */
    private String productName;
    private String productPrice;
    private String productCurrency;
    private String formattedPrice;

    public String getCommodityKey() {
        return commodityKey;
    }

    public Material getIcon() {
        return icon;
    }

    public Material getLoad() {
        return load;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    /**
     * An image of the material: its URL.
     */
    public static class Material {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
