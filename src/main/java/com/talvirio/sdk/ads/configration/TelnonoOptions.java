/*
 * Holds the ad SDK's settings, which are chosen only through the nested Builder. Callers chain
 * Builder setters, each of which returns the same Builder, and then call build(). build() passes
 * the Builder to the private constructor, which copies every Builder field into a new options
 * object. The options class has getters and no setters, so its values are fixed once built, except
 * the token array, which is kept and handed out by reference. Reads go straight to the fields,
 * apart from the local placement id, which gains a suffix when read.
 */
package com.talvirio.sdk.ads.configration;

/**
 *  广告的配置信息
 */
public class TelnonoOptions {

    /**
     * The initial values on these fields never reach a caller, because the constructor overwrites
     * every field from the Builder. The effective defaults are therefore the Builder's: a plain
     * new Builder().build() gives isBannerLoadRefresh false, although it starts as true here, and
     * loadingDialogSupport true.
     */
    private String testSource;
    private boolean enableOptimizeNativeAdSources = false;
    private boolean isDebug = false;
    private boolean isTestMode = false;
    private boolean strictMode = true;
    private boolean muted = false;
    private String adjustClickEventName;
    private String adjustImpressionRevenueEventName;
    private String[] adjustTopToken;
    private boolean isBannerLoadRefresh = true;
    private long bannerAutoRefreshIntervalSec =15;
    private boolean isBannerAutoRefresh = true;
    private boolean isThirdBannerAutoRefresh = true;
    private boolean loadingDialogSupport;
    private boolean canInterceptRetry = false;
    private String localAdPlacementId;
    private boolean localAdEnable = false;
    private int nativeCacheSize = 0;

    /**
     * This constructor is private, so build() is the only way to get an instance. It copies each
     * Builder field one by one, so a field added to both classes must also be copied here or it
     * keeps its initial value.
     */
    private TelnonoOptions(Builder builder) {
        this.loadingDialogSupport = builder.loadingDialogSupport;
        this.testSource = builder.testSource;
        this.enableOptimizeNativeAdSources = builder.enableOptimizeNativeAdSources;
        this.isDebug = builder.isDebug;
        this.isTestMode = builder.isTestMode;
        this.muted = builder.muted;
        this.strictMode = builder.strictMode;
        this.isBannerAutoRefresh = builder.bannerAutoRefresh;
        this.bannerAutoRefreshIntervalSec = builder.bannerRefreshIntervalSec;
        this.isBannerLoadRefresh = builder.bannerLoadRefresh;
        this.isThirdBannerAutoRefresh = builder.thirdBannerAutoRefresh;
        this.canInterceptRetry = builder.canInterceptRetry;
        this.adjustTopToken = builder.adjustTopToken;
        this.adjustImpressionRevenueEventName = builder.adjustImpressionRevenueEvent;
        this.adjustClickEventName = builder.adjustClickEvent;
        this.localAdEnable = builder.localAdEnable;
        this.localAdPlacementId = builder.localAdPlacementId;
        this.nativeCacheSize = builder.nativeCacheSize;
    }

    public boolean isLoadingDialogSupport() {
        return loadingDialogSupport;
    }

    public String getTestSource() {
        return testSource;
    }

    public boolean canInterceptRetry() {return canInterceptRetry;}

    public boolean isMuted() {
        return muted;
    }

    /**
     * Returns the same array that was given to setTopPercentAdjustToken, not a copy, so element
     * changes made by either side show up in both. It is null if the setter was never called.
     */
    public String[] getTopPercentAdjustToken(){
        return adjustTopToken;
    }

    public String getAdjustClickEvent() {
        return adjustClickEventName;
    }

    public String getAdjustRevenueEvent() {
        return adjustImpressionRevenueEventName;
    }

    public boolean isEnableOptimizeNativeAdSources() {
        return enableOptimizeNativeAdSources;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public boolean isBannerAutoRefresh() {
        return isBannerAutoRefresh;
    }

    public long getBannerAutoRefreshIntervalSec() {
        return bannerAutoRefreshIntervalSec;
    }

    public boolean isBannerLoadRefresh() {
        return isBannerLoadRefresh;
    }

    public boolean isLocalAdEnable() {
        return localAdEnable;
    }

    /**
     * The id is stored raw and the suffix is added on each read, for example "home" becomes
     * "home_floor". A null id stays null, so callers never see "null_floor".
     */
    public String getLocalAdPlacementId() {
        return localAdPlacementId == null ? null : localAdPlacementId + "_floor";
    }

    public int getNativeCacheSize() {
        return nativeCacheSize;
    }

    public boolean isThirdBannerAutoRefresh() {
        return isThirdBannerAutoRefresh;
    }


    /**
     * Fluent builder: each setter stores one value and returns this same Builder, so calls can be
     * chained before build().
     */
    public static class Builder {
        private boolean localAdEnable = false;
        private int nativeCacheSize = 0;
        private boolean loadingDialogSupport = true;
        private String testSource = null;
        private boolean enableOptimizeNativeAdSources = false;
        private boolean isDebug = false;
        private boolean isTestMode = false;
        private boolean muted = false;
        private boolean strictMode = true;
        private String adjustClickEvent;
        private String adjustImpressionRevenueEvent;
        private String[] adjustTopToken;
        private boolean bannerAutoRefresh = true;
        private boolean bannerLoadRefresh = false;
        private boolean canInterceptRetry = false;
        private long bannerRefreshIntervalSec = 15L;
        private String localAdPlacementId;

        /**
         * No range check is done here, so any int, including a negative one, is stored as given.
         */
        public Builder setNativeCacheSize(int nativeCacheSize) {
            this.nativeCacheSize = nativeCacheSize;
            return  Builder.this;
        }

        public Builder setLoadingDialogSupport(boolean loadingDialogSupport) {
            this.loadingDialogSupport = loadingDialogSupport;
            return Builder.this;
        }

        public Builder setTestAdSource(String testSource) {
            this.testSource = testSource;
            return Builder.this;
        }

        public Builder setInterceptRetryEnable(boolean canInterceptRetry) {
            this.canInterceptRetry = canInterceptRetry;
            return Builder.this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return Builder.this;
        }

        public Builder enableOptimizeNativeAdSources(boolean enableOptimizeNativeAdSources) {
            this.enableOptimizeNativeAdSources = enableOptimizeNativeAdSources;
            return Builder.this;
        }

        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return Builder.this;
        }

        public Builder setTestMode(boolean isTestMode) {
            this.isTestMode = isTestMode;
            return Builder.this;
        }

        public Builder  setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return Builder.this;
        }

        /**
         * Varargs: calling this with no arguments stores an empty array rather than null. Passing
         * an existing String[] stores that array itself, so later changes to it are seen by the
         * built options.
         */
        public Builder  setTopPercentAdjustToken(String... topToken) {
            this.adjustTopToken = topToken;
            return Builder.this;
        }

        public Builder  setAdjustClickEvent(String clickEvent) {
            this.adjustClickEvent = clickEvent;
            return Builder.this;
        }

        public Builder  setAdjustImpressionRevenueEvent(String impressionRevenueEvent) {
            this.adjustImpressionRevenueEvent = impressionRevenueEvent;
            return Builder.this;
        }

        public Builder setBannerAutoRefresh(boolean refresh) {
            this.bannerAutoRefresh = refresh;
            return Builder.this;
        }

        public Builder setBannerLoadRefresh(boolean refresh) {
            this.bannerLoadRefresh = refresh;
            return Builder.this;
        }

        /**
         * Only positive values replace the interval; zero or a negative value is silently ignored.
         * For example, setBannerAutoRefreshIntervalSec(30) followed by
         * setBannerAutoRefreshIntervalSec(0) leaves 30, and a fresh Builder given -5 keeps the
         * default of 15.
         */
        public Builder setBannerAutoRefreshIntervalSec(long autoRefreshIntervalSec) {
            if(autoRefreshIntervalSec > 0) {
                this.bannerRefreshIntervalSec = autoRefreshIntervalSec;
            }
            return Builder.this;
        }

        public Builder setLocalAdEnable(boolean enable) {
            this.localAdEnable = enable;
            return Builder.this;
        }

        /**
         * Stored without the suffix; getLocalAdPlacementId adds "_floor" when the value is read.
         */
        public Builder setLocalAdPlacementId(String placementId) {
            this.localAdPlacementId = placementId;
            return Builder.this;
        }

        public Builder  setThirdBannerAutoRefresh(boolean thirdBannerAutoRefresh) {
            this.thirdBannerAutoRefresh = thirdBannerAutoRefresh;
            return Builder.this;
        }

        /**
         * Declared after the setters, but Java field initializers still run when the Builder is
         * constructed, so it defaults to true before any setter can change it.
         */
        private boolean thirdBannerAutoRefresh = true;

        /**
         * Each call creates a new options object and leaves the Builder unchanged, so it can be
         * changed and built again.
         */
        public TelnonoOptions build(){
            return new TelnonoOptions(this);
        }

    }

}
