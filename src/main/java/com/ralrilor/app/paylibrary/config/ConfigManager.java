/*
 * Keeps the SDK's server configuration in memory as a lazily created singleton.
 * requestServerConfig fetches the configuration asynchronously, parses it with Gson and passes it
 * to saveConfigInfo. saveConfigInfo indexes placements and their products by placement key and
 * builds an ordered placement list for each page. The lookup methods return data only after that
 * has run. updatePlacementInfo later writes store price details for a SKU into the matching
 * products, using a work list that carries over between calls.
 */
package com.ralrilor.app.paylibrary.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.SDKBaseCallBack;
import com.ralrilor.app.paylibrary.network.response.entity.PagePlaceSortEntity;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.network.response.entity.SDKConfigBean;
import com.ralrilor.app.paylibrary.network.service.SDKService;
import com.ralrilor.app.paylibrary.utils.MathUtils;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConfigManager {
    private static final String TAG = "[ConfigManager]";
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static ConfigManager instance;

    /**
     * Last parsed configuration; null until a request has succeeded.
     */
    private SDKConfigBean sdkConfigInfo;
    /**
     * Maps each placement key to that placement's commodity; a value is null when the placement
     * has no commodity.
     */
    private Map<String, ProductBean> products = new HashMap<>();
    private Map<String, PlacementEntity> placements = new HashMap<>();
    /**
     * Keyed by page key, these hold each page's placement entities in the page's listed order.
     * getGroupPlacementInfos reads only the key list in pagePlacePlacements.
     */
    private Map<String, LinkedList<PlacementEntity>> pagePlaceEntities = new HashMap<>();
    private Map<String, LinkedList<String>> pagePlacePlacements = new HashMap<>();
    /**
     * Created once and refilled by each getAllIncludedProductsIds call.
     */
    private ProductIdsBucket productIdsBucket;
    /**
     * Placement keys whose commodity has not matched any SKU passed to updatePlacementInfo so far.
     */
    private List<String> updateTempPlacementList = new ArrayList<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void requestServerConfig(String appId, final OnConfigUpdateListener configUpdateListener) {
        SDKLog.log(TAG, "requestServerConfig start -- appId:" + appId);
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        // The same map goes to NetworkBase.paramEncrypt and is then sent, so the request carries
        // whatever that call leaves in it.
        if (PaySdk.isNeedEncrypt()) {
            NetworkBase.paramEncrypt(params);
        }
        String base = "https://sandbox-assets.example";
        // The sandbox flag chooses only the base host; the path appended below is the same for
        // both.
        if (!PaySdk.isSandbox()) {
            base = "https://assets.example";
        }
        String url = base + "/material/obtain/listMaterial";
        NetworkBase.createService(SDKService.class).getSDKConfig(url, params).enqueue(new SDKBaseCallBack<SDKConfigBean>() {
            @Override
            public void onSuccess(String body) {
                SDKLog.log(TAG, "requestServerConfig onSuccess body:" + body);
                // Any exception during parsing or indexing is reported to the listener as code -1
                // with the message "exception".
                try {
                    Gson gson = new Gson();
                    SDKConfigBean sdkConfigInfo = gson.fromJson(body, SDKConfigBean.class);
                    saveConfigInfo(sdkConfigInfo);
                    if (configUpdateListener != null) {
                        configUpdateListener.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (configUpdateListener != null) {
                        configUpdateListener.onFailed(-1, "exception");
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                // The base callback's handling runs first; the listener then gets the server's
                // code and message unchanged.
                super.onFail(code, message);
                SDKLog.log(TAG, "requestServerConfig onFail code:" + code + ",message:" + message);
                if (configUpdateListener != null) {
                    configUpdateListener.onFailed(code, message);
                }
            }
        });
    }

    private void saveConfigInfo(SDKConfigBean sdkConfigInfo) {
        this.sdkConfigInfo = sdkConfigInfo;

        // This pass has to come before the page pass, because the page lookups below read
        // this.placements.
        List<PlacementEntity> placementList = sdkConfigInfo.getPlacementList();
        if (placementList != null && placementList.size() > 0) {
            PlacementEntity placementEntity;
            String placementKey;
            ProductBean productBean;
            for (int i = 0; i < placementList.size(); i++) {
                placementEntity = placementList.get(i);
                placementKey = placementEntity.getPlacementKey();
                productBean = placementEntity.getCommodity();
                // A repeated placement key overwrites the earlier entry. The maps are never
                // cleared, so keys from an earlier configuration stay unless a new one replaces
                // them.
                products.put(placementKey, productBean);
                placements.put(placementKey, placementEntity);
            }
        }
        List<PagePlaceSortEntity> pagePlaceSort = sdkConfigInfo.getPagePlaceSort();
        if (pagePlaceSort != null && pagePlaceSort.size() > 0) {
            for (PagePlaceSortEntity pagePlaceSortEntity : pagePlaceSort) {
                String pageKey = pagePlaceSortEntity.getPageKey();
                // Pages with an empty key are skipped and get no entry.
                if (TextUtils.isEmpty(pageKey)) {
                    continue;
                }
                List<String> placementKeys = pagePlaceSortEntity.getPlacementList();
                // This local shadows the field, which is why the lookup below uses
                // this.placements.
                LinkedList<PlacementEntity> placements = new LinkedList<>();
                LinkedList<String> placementsStr = new LinkedList<>();
                if (placementKeys != null && placementKeys.size() > 0) {
                    String placementKeyName;
                    for (int i = 0; i < placementKeys.size(); i++) {
                        placementKeyName = placementKeys.get(i);
                        if (!TextUtils.isEmpty(placementKeyName) && placementKeys.contains(placementKeyName)) {
                            PlacementEntity placementEntity = this.placements.get(placementKeyName);
                            // Keys with no known placement are dropped. For example, a page
                            // listing [a, x, b] where x is unknown stores [a, b].
                            if (placementEntity != null) {
                                placements.add(placementEntity);
                                placementsStr.add(placementKeyName);
                            }
                        }
                    }
                }
                // Replaces any lists stored earlier for the same page key.
                pagePlaceEntities.put(pageKey, placements);
                pagePlacePlacements.put(pageKey, placementsStr);
            }
        }
    }

    public SDKConfigBean getSdkConfigInfo() {
        return sdkConfigInfo;
    }

    public ArrayList<PlacementEntity> getAllPlacements() {
        if (sdkConfigInfo == null) {
            // Null until the first configuration has been saved.
            return null;
        }
        return sdkConfigInfo.getPlacementList();
    }

    public Map<String, ProductBean> getAllPlacementIncludedProducts() {
        // Returns the field map itself, so callers see later updates and any changes they make
        // affect this manager.
        return products;
    }

    public List<ProductBean> getAllIncludedMaterialProducts() {
        List<ProductBean> materialProducts = new ArrayList<>();
        if (products != null && products.size() > 0) {
            for (ProductBean productBean : products.values()) {
                if (productBean != null) {
                    // The icon URL is checked first and the load URL is the fallback. A product is
                    // added at most once per map entry, even if both URLs are set.
                    if (productBean.getIcon() != null && !TextUtils.isEmpty(productBean.getIcon().getUrl())) {
                        materialProducts.add(productBean);
                    } else if (productBean.getLoad() != null && !TextUtils.isEmpty(productBean.getLoad().getUrl())) {
                        materialProducts.add(productBean);
                    }
                }
            }
        }
        return materialProducts;
    }

    public ProductIdsBucket getAllIncludedProductsIds() {
        // Rebuilt on every call from the current products. If two placements share a commodity
        // key, the id appears twice.
        ArrayList<String> inAppProductIds = new ArrayList<>();
        if (products != null && products.size() > 0) {
            SDKLog.log(TAG, "getAllIncludedProductsIds products:" + products);
            for (ProductBean productBean : products.values()) {
                SDKLog.log(TAG, "getAllIncludedProductsIds productBean:" + productBean);
                if (productBean != null) {
                    String productId = productBean.getCommodityKey();
                    SDKLog.log(TAG, "getAllIncludedProductsIds productId:" + productId);
                    if (!TextUtils.isEmpty(productId)) {
                        inAppProductIds.add(productId);
                    }
                }
            }
        }
        // The same bucket is returned on every call, so a reference taken earlier sees the id list
        // set by the latest call.
        if (productIdsBucket == null) {
            productIdsBucket = new ProductIdsBucket();
        }
        SDKLog.log(TAG, "getAllIncludedProductsIds setIds:" + inAppProductIds);
        productIdsBucket.setInappProductIds(inAppProductIds);
        return productIdsBucket;
    }

    /**
     * Looked up by placement key, not by commodity key; returns null for an unknown key.
     */
    public ProductBean getProduct(String id) {
        if (products.containsKey(id)) {
            return products.get(id);
        }
        return null;
    }

    public PlacementEntity getPlacementInfo(String placementKey) {
        if (placements.containsKey(placementKey)) {
            return placements.get(placementKey);
        }
        return null;
    }

    /**
     * Builds a new entity list from the stored keys on each call. Returns null when the page is
     * unknown or has no placements.
     */
    public LinkedList<PlacementEntity> getGroupPlacementInfos(String pageKey) {
        if (pagePlacePlacements.containsKey(pageKey)) {
            LinkedList<String> strings = pagePlacePlacements.get(pageKey);
            if (strings != null && strings.size() > 0) {
                LinkedList<PlacementEntity> placementEntities = new LinkedList<>();
                for (int i = 0; i < strings.size(); i++) {
                    PlacementEntity placementEntity = getPlacementInfo(strings.get(i));
                    placementEntities.add(placementEntity);
                }
                return placementEntities;
            }
        }
        return null;
    }

    public void updatePlacementInfo(String skuName, String skuId, String skuPriceMicros, String skuCurrency,
                                    String skuFormattedPrice) {
        SDKLog.log(TAG, "updatePlacementInfo skuName:" + skuName + ",skuId:" + skuId + ",currency:" +
                skuCurrency + ",skuFormattedPrice:" + skuFormattedPrice);
        // On the first pass every placement not matching this sku is remembered; later calls only look at those.
        boolean notFind = updateTempPlacementList == null || updateTempPlacementList.size() == 0;
        // A null or empty work list marks a first pass over every placement.
        if (notFind) {
            for (String placementKey : placements.keySet()) {
                PlacementEntity placementEntity = placements.get(placementKey);
                if (placementEntity != null) {
                    ProductBean commodity = placementEntity.getCommodity();
                    String commodityKey = commodity != null ? commodity.getCommodityKey() : null;
                    if (commodityKey != null && commodityKey.equals(skuId)) {
                        // The pattern prints at least two and at most three decimals; for example
                        // 4.5 becomes "4.50" and 1.234 stays "1.234".
                        DecimalFormat decimalFormat = new DecimalFormat("0.00#");
                        // The micros string is passed to MathUtils.div together with the divisor
                        // "1000000" and the value 2.
                        String sPrice = decimalFormat.format(MathUtils.div(skuPriceMicros, "1000000", 2));
                        commodity.setProductPrice(sPrice);
                        commodity.setProductCurrency(skuCurrency);
                        commodity.setProductName(skuName);
                        commodity.setFormattedPrice(skuFormattedPrice);
                        SDKLog.log(TAG, "updatePlacementInfo empty change , skuId:" + skuId);
                        continue;
                    }
                }
                // Reached for a null placement and for any placement whose commodity key differs
                // from skuId, so those keys wait for a later SKU.
                updateTempPlacementList.add(placementKey);
            }
        } else {
            // The loop runs over a copy, so removing a key from the field list inside it leaves
            // the loop's iterator untouched.
            List<String> tempList = new ArrayList<>();
            tempList.addAll(updateTempPlacementList);
            for (String placementKey : tempList) {
                if (!TextUtils.isEmpty(placementKey)) {
                    PlacementEntity placementEntity = placements.get(placementKey);
                    if (placementEntity != null) {
                        ProductBean commodity = placementEntity.getCommodity();
                        String commodityKey = commodity != null ? commodity.getCommodityKey() : null;
                        if (commodityKey != null && commodityKey.equals(skuId)) {
                            DecimalFormat decimalFormat = new DecimalFormat("0.00#");
                            String sPrice = decimalFormat.format(MathUtils.div(skuPriceMicros, "1000000", 2));
                            commodity.setProductPrice(sPrice);
                            commodity.setProductCurrency(skuCurrency);
                            commodity.setProductName(skuName);
                            commodity.setFormattedPrice(skuFormattedPrice);
                            // Once the work list becomes empty, the next call makes a fresh first
                            // pass over all placements.
                            updateTempPlacementList.remove(placementKey);
                            SDKLog.log(TAG, "updatePlacementInfo temp change , skuId:" + skuId);
                            // Only the first remaining match is updated on each call. For example,
                            // with pending keys [B, C] that share SKU s2, a call for s2 updates B
                            // and removes it, and C waits for another s2 call.
                            break;
                        }
                    }
                }
            }
        }
    }
}
