/*
 * Immutable value built once from the raw config strings of one placement. The constructor parses
 * the two pre-bid JSON strings, the offline flag and the two app-open counts up front, so the
 * getters never parse or throw. Null or malformed pre-bid input becomes an empty JSON object,
 * which leaves each of its string fields "" and the pre-bid flag false. The adUnitId argument is
 * kept as sourceId, and mopubPreBid is kept raw.
 */
package com.talvirio.sdk.entity;

import org.json.JSONObject;

/**
 * One placement's A/B config as Remote Config gives it. The Criteo pre-bid value is a JSON object
 * {"params", "appId", "adUnitId"}, the Nox pre-bid value a JSON object {"enable", "moPubAppId",
 * "moPubSourceId"}; a flag is on only for the string "true", and a count that is not a number is 0.
 */
public class RCConfigEntity {
    private final String adSource;
    private final String appId;
    private final String sourceId;
    private final String mopubPreBid;
    private final String criteoPreBidParmas;
    private final String criteoPreBidAppId;
    private final String criteoPreBidAdUnitId;
    private final boolean noxPreBidEnable;
    private final String noxPreBidMoPubAppId;
    private final String noxPreBidMoPubSourceId;
    private final boolean offlineEnable;
    private final int appOpenTimes;
    private final int appOpenInterval;

    public RCConfigEntity(String placementId, String adSource, String appId, String adUnitId, String mopubPreBid,
                          String criteoPreBid, String noxBidding, String offlineEnable, String appOpenEnable,
                          String appOpenTimes, String appOpenInterval, String rtaEnable) {
        this.adSource = adSource;
        this.appId = appId;
        this.sourceId = adUnitId;
        this.mopubPreBid = mopubPreBid;
        // Every value read from the parsed object is "" when missing, never null. For example,
        // {"appId":"a1"} gives appId "a1" and empty params and adUnitId.
        JSONObject criteo = toJson(criteoPreBid);
        this.criteoPreBidParmas = criteo.optString("params");
        this.criteoPreBidAppId = criteo.optString("appId");
        this.criteoPreBidAdUnitId = criteo.optString("adUnitId");
        JSONObject nox = toJson(noxBidding);
        // optString turns a JSON boolean true into "true" as well, so both {"enable":true} and
        // {"enable":"true"} turn this on, while "TRUE" does not.
        this.noxPreBidEnable = "true".equals(nox.optString("enable"));
        this.noxPreBidMoPubAppId = nox.optString("moPubAppId");
        this.noxPreBidMoPubSourceId = nox.optString("moPubSourceId");
        // Exact, case-sensitive match; a null argument gives false.
        this.offlineEnable = "true".equals(offlineEnable);
        this.appOpenTimes = toInt(appOpenTimes);
        this.appOpenInterval = toInt(appOpenInterval);
    }

    /**
     * Malformed text and null both land in the catch, so the caller always gets an object to read
     * from.
     */
    private static JSONObject toJson(String value) {
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Integer.parseInt rejects null, blanks, surrounding spaces, decimals and values beyond int
     * range, all of which give 0. For example, " 5" gives 0, while "-3" stays -3.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAppId() {
        return appId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getMopubPreBid() {
        return mopubPreBid;
    }

    public String getCriteoPreBidParmas() {
        return criteoPreBidParmas;
    }

    public String getCriteoPreBidAppId() {
        return criteoPreBidAppId;
    }

    public String getCriteoPreBidAdUnitId() {
        return criteoPreBidAdUnitId;
    }

    public boolean isNoxPreBidEnable() {
        return noxPreBidEnable;
    }

    public String getNoxPreBidMoPubAppId() {
        return noxPreBidMoPubAppId;
    }

    public String getNoxPreBidMoPubSourceId() {
        return noxPreBidMoPubSourceId;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public int getAppOpenTimes() {
        return appOpenTimes;
    }

    public int getAppOpenInterval() {
        return appOpenInterval;
    }
}
