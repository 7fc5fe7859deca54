/*
 * A process-wide singleton that reads ad-mediation settings from Firebase Remote Config. Most
 * settings are looked up by a key prefix joined with a placement id. init enables the class only
 * when the Remote Config class can be found, and fetchRCConfig then fetches and activates values
 * and reports the outcome to a listener. isABTestThirdMediationBranch reads a placement's full
 * value set and, if it is complete, caches it as an RCConfigEntity; the entity-backed getters
 * first map a real SSP id back to its raw id. Some values are held in fields by one call and read
 * by others, so getRTAConfig must run before the RTA getters reflect Remote Config.
 */
package com.talvirio.sdk.rcconfig;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.core.logging.TagLogger;
import com.talvirio.sdk.entity.RCConfigEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.SharedPrefsHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RCConfigManager
{
    //Firebase interface
    private static final String RC_KEY_SOURCE_PREFIX                     = "source_";
    /**
     * Keys ending in an underscore are prefixes completed with a placement id, so "app_id_" with
     * "123" reads the key "app_id_123". Keys without a trailing underscore, such as the RTA and
     * revenue ones, are read as they stand.
     */
    private static final String RC_KEY_APP_ID_PREFIX                     = "app_id_";
    private static final String RC_KEY_ADUNIT_ID_PREFIX                  = "adunit_id_";
    private static final String RC_KEY_PREBID_MOPUB_SUPPORT_PREFIX       = "pb_mopub_";
    private static final String RC_KEY_PREBID_CRITEO_SUPPORT_PREFIX      = "pb_criteo_";
    private static final String RC_KEY_NOX_BIDDING                       = "nox_pb_";
    private static final String RC_KEY_OFFLINE_ENABLE                    = "offline_enable_";
    private static final String RC_KEY_REQUEST_OFFLINE_ALWAYS            = "request_offline_always_";
    private static final String RC_KEY_APP_OPEN_ENABLE                   = "app_open_enable_";
    private static final String RC_KEY_APP_OPEN_INTERVAL                 = "app_open_interval_";
    private static final String RC_KEY_APP_OPEN_TIMES                    = "app_open_times_";
    private static final String RC_KEY_Ad_EXPIRE_ENABLE                  = "ad_expire_enable_";
    private static final String RC_KEY_SPECIAL_OFFLINE_ENABLE            = "special_offline_enable_";
    private static final String RC_KEY_SPECIAL_OFFLINE_PARAMS            = "special_offline_params_";
    /**
     * Holds a ';'-separated package list, which getRTACheckPkgs splits into a list.
     */
    private static final String RC_KEY_RTA_PKG_LIST                      = "nox_rta_pkg_list";

    private static final String RC_KEY_RTA_ENABLE                        = "nox_rta_enable_";
    private static final String RC_KEY_DSP_REWARD_SHOW_NUM               = "dsp_reward_show_num_";
    private static final String RC_KEY_NOX_BIDDING_LIMIT                 = "nox_pb_limit_";
    private static final String RC_KEY_BID_LOG_OPEN                      = "nox_bid_log_enable";
    private static final String RC_KEY_RTA_CHECK_APP                     = "nox_rta_app_check";
    private static final String RC_KEY_RTA_MATCH_FLAG                    = "nox_rta_match_flag";
    private static final String RC_KEY_RTA_MATCH_PKG                     = "nox_rta_match_pkg";
    private static final String RC_KEY_RTA_SHOW_TIMES                    = "nox_rta_show_times";
    private static final String RC_KEY_REVENUE_SUMMARY_TIME              = "revenue_summary_time";
    /**
     * The overall revenue threshold plus five top-percent thresholds, all read as doubles;
     * getRevenueTopThreshold stores the five in topThreshold in the order 50, 40, 30, 20, 10.
     */
    private static final String RC_KEY_REVENUE_THRESHOLD                 = "revenueReportThreshold";
    private static final String RC_KEY_REVENUE_PERCENT_50                = "top50Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_40                = "top40Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_30                = "top30Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_20                = "top20Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_10                = "top10Threshold";
    private static final String RC_KEY_OPEN_TRADPLUS_TEST_MODE_GAID      = "open_tradplus_test_mode_gaid";
    private static final String RC_KEY_NATIVE_SHOW_ON_BANNER_PLACEMENT   = "native_show_on_banner_placement_";
    private static final String RC_KEY_LOCAL_OFFLINE_PLACEMENT_ID        = "offline_local_pid_";
    private static final String RC_KEY_TRADPLUS_TEST_MODE_ENABLE         = "tradplus_test_mode_enable";
    private static final String RC_KEY_MAX_APS_ENABLE                    = "max_aps_enable_";
    private static final String RC_KEY_SHOW_BEFORE                       = "nox_bidding_load_before_show";
    private static final String RC_KEY_TELNONO_BIDDING_LIMITED           = "bidding_200_limited_";
    private static final String RC_KEY_FETCH_ALL                         = "nox_fetch_all_";
    private static final String RC_KEY_SP_CONFIG_CACHE_POLICY            = "sp_config_cache_policy_";
    private static final String RC_KEY_LOCAL_AD_ENABLE                   = "local_ad_enable_";
    private static final String RC_KEY_DSP_WEB_SHOW                      = "show_dsp_";

    /**
     * A limit of 0 makes isBiddingLimitOver skip the counter entirely, so this default means no
     * bidding limit.
     */
    private static final int DEFAULT_BIDDING_LIMIT = 0;
    private static final int DEFAULT_FETCH_INTERVAL_SECONDS = 10;
    private static final int DEFAULT_FETCH_TIMEOUT_SECONDS = 10;

    /**
     * Created lazily on the first getInstance call and reused for every later call.
     */
    private static RCConfigManager instance;

    private FirebaseRemoteConfig firebaseRemoteConfig;

    /**
     * Set to true only by a successful init. Together with a non-null firebaseRemoteConfig, it
     * gates every direct Remote Config read in this class.
     */
    private boolean enable = false;
    /**
     * This one array is returned by every getRevenueTopThreshold call, so all callers share it. It
     * stays all zeros until a call is made while Remote Config is on.
     */
    private double[] topThreshold = new double[5];
    /**
     * Only getRTAConfig updates these RTA fields; their getters return whatever that call last
     * stored, and null for the strings before any call.
     */
    private boolean checkTargetApp = false;
    private String rtaMatchFlag = null;
    private String rtaMatchPkg = null;
    private String rtaShowTimeString;

    /**
     * Keyed by raw placement id and filled by saveConfig. A later save for the same id replaces
     * the earlier entity.
     */
    private Map<String, RCConfigEntity> rcConfigEntityMap = new HashMap<>();

    /**
     * Maps a real SSP placement id to the raw id it was configured under; saveRawPlacementIdMap
     * stores the pairs.
     */
    private Map<String, String> rawPlacementIdMap = new HashMap<>();

    /**
     * The reverse of rawPlacementIdMap, from raw id to real SSP id. Both maps are only ever added
     * to.
     */
    private Map<String, String> realPlacementIdMap = new HashMap<>();
    /**
     * Keeps the last string read, so when Remote Config is off, getRevenueSummaryTime parses the
     * previous value instead of the default.
     */
    private String revenueSummaryTime;

    /**
     * Returns the one shared instance, constructing it on first use; construction does not call
     * init.
     */
    public static RCConfigManager getInstance()
    {
        if (instance == null)
        {
            instance = new RCConfigManager();
        }

        return instance;
    }


    /**
     * Reads a JSON object stored for the placement and returns its field named by key. optString
     * yields an empty string for a missing field. An unset key reads as an empty string, which is
     * not valid JSON, so the parse fails and the method returns null, as it also does when Remote
     * Config is off.
     */
    private String getSpecialOfflineParams(String placementId, String key)
    {
        String params = null;
        if (firebaseRemoteConfig != null && enable)
        {
            params = firebaseRemoteConfig.getString(RC_KEY_SPECIAL_OFFLINE_PARAMS + placementId);
            try
            {
                JSONObject jsonObject = new JSONObject(params);
                params = jsonObject.optString(key);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            // State code 1 is what every disabled branch in this class reports;
            // isABTestThirdMediationBranch also uses 2 and 3.
            FirebaseLog.getInstance().trackRCState("SpecialOffline",1);
        }
        return params;
    }

    /**
     * A minimum fetch interval of 3600 seconds means fetchAndActivate within an hour of the last
     * fetch reuses cached values instead of contacting the server.
     */
    private void initRCConfig()
    {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                                              .setMinimumFetchIntervalInSeconds(3600)
                                                              .build();
        // The settings call is asynchronous and is not awaited, so a fetch started right after
        // init may run before they apply.
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);
    }

    /**
     * Caches a complete placement config, records the raw/real id pair when it applies, and sets
     * three analytics user properties: source, app id and ad unit id.
     */
    private void saveConfig(String placementId, String adSource, String appId, String adUnitId, String mopubPreBid, String criteoPreBid, String noxBidding, String offlineEnable, String appOpenEnable, String appOpenTimes, String appOpenInterval, String rtaEnable)
    {
        RCConfigEntity rcConfigEntity = new RCConfigEntity(placementId, adSource, appId, adUnitId, mopubPreBid, criteoPreBid, noxBidding, offlineEnable, appOpenEnable, appOpenTimes, appOpenInterval, rtaEnable);
        rcConfigEntityMap.put(placementId,rcConfigEntity);
        saveRealPlacementId(placementId);

        // user property
        FirebaseLog.getInstance().setUserProperty(placementId,RC_KEY_SOURCE_PREFIX + placementId,adSource);
        FirebaseLog.getInstance().setUserProperty(placementId,RC_KEY_APP_ID_PREFIX + placementId,appId);
        FirebaseLog.getInstance().setUserProperty(placementId,RC_KEY_ADUNIT_ID_PREFIX + placementId,adUnitId);

    }

    /**
     * This must run after the entity is put into rcConfigEntityMap, because both
     * getRCConfigAdUnitId and isABTestTelnonoBranch read that map. The id pair is recorded only
     * when the source equals "Telnono" in any letter case and the ad unit id is non-empty.
     */
    private void saveRealPlacementId(String placementId)
    {
        String realPlacementId = getRCConfigAdUnitId(placementId);
        if (isABTestTelnonoBranch(placementId) && !TextUtils.isEmpty(realPlacementId))
        {
            saveRawPlacementIdMap(placementId, realPlacementId);
            realPlacementIdMap.put(placementId,realPlacementId);
        }
    }

    /**
     * When Remote Config is off, onFailed runs at once on the calling thread. Otherwise exactly
     * one of onSuccess or onFailed runs when the fetch task completes; a null listener is allowed.
     */
    public void fetchRCConfig(final OnConfigCompleteListener listener)
    {
        if (enable && firebaseRemoteConfig != null)
        {
            // fetchAndActivate both downloads and activates values, so getString calls after a
            // successful completion see the new values.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>()
            {
                @Override
                public void onComplete(Task<Boolean> task)
                {
                    TagLogger.debug("adsdk","firebase rc complete :" + task.isSuccessful());
                    if (task.isSuccessful())
                    {
                        if (listener != null)
                        {
                            listener.onSuccess();
                        }
                    }
                    else
                    {
                        if (listener != null)
                        {
                            listener.onFailed();
                        }
                    }
                }
            });
        }
        else
        {
           if (listener != null)
           {
               listener.onFailed();
           }
        }
    }

    /**
     * Passing either a raw id or a mapped real SSP id finds the same entity. When no entity is
     * cached, the result is 0.
     */
    public int getAppOpenAdsInterval(String placementId)
    {
        int interval = 0;
        // This translation step recurs in every entity-backed getter: a real SSP id becomes its
        // raw id, and any other id passes through unchanged.
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                interval = rcConfigEntity.getAppOpenInterval();
            }
        }
        return interval;
    }

    public int getAppOpenAdsTimes(String placementId)
    {
        int times = 0;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                times = rcConfigEntity.getAppOpenTimes();
            }
        }
        return times;
    }

    /**
     * Unlike the entity getters, this reads by the id as given, with no raw-id translation. An
     * empty or non-numeric value fails to parse and leaves the default 0, meaning no limit.
     */
    public int getBiddingLimit(String placementId)
    {
        int limit = DEFAULT_BIDDING_LIMIT;
        if (firebaseRemoteConfig != null && enable)
        {
            String limitString = firebaseRemoteConfig.getString(RC_KEY_NOX_BIDDING_LIMIT + placementId);
            try
            {
                limit = Integer.parseInt(limitString);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return limit;
    }

    /**
     * Returns 0 when Remote Config is off, when the value is empty, or when it is not an integer.
     */
    public int getDspRewardShowNum(String placementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String numString = firebaseRemoteConfig.getString(RC_KEY_DSP_REWARD_SHOW_NUM + placementId);
            if (!TextUtils.isEmpty(numString))
            {
                try
                {
                    return Integer.parseInt(numString);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Appends "_floor" to the configured id, so "abc" becomes "abc_floor". Returns an empty string
     * when the value is unset or Remote Config is off.
     */
    public String getLocalOfflinePid(String placementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String offlinePid = firebaseRemoteConfig.getString(RC_KEY_LOCAL_OFFLINE_PLACEMENT_ID + placementId);
            if (!TextUtils.isEmpty(offlinePid))
            {
                return offlinePid + "_floor";
            }
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RTA",1);
        }
        return "";
    }

    /**
     * Returns null rather than an empty string when the value is unset or Remote Config is off.
     */
    public String getOpenTradPlusTestModeGaid()
    {
        String testGaid = null;
        if (firebaseRemoteConfig != null && enable)
        {
            testGaid = firebaseRemoteConfig.getString(RC_KEY_OPEN_TRADPLUS_TEST_MODE_GAID);
            if (!TextUtils.isEmpty(testGaid) && !testGaid.equals(""))
            {
                return testGaid;
            }
        }
        return null;
    }

    /**
     * Returns the cached entity's getSourceId, or null without an entity; saveRealPlacementId
     * treats this value as the real SSP placement id.
     */
    public String getRCConfigAdUnitId(String placementId)
    {
        String sourceId = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                sourceId = rcConfigEntity.getSourceId();
            }
        }
        return sourceId;
    }

    /**
     * This and the getters that follow share one shape: translate to the raw id, then return one
     * entity field, or null when no entity is cached.
     */
    public String getRCConfigAppId(String placementId)
    {
        String appId = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                appId = rcConfigEntity.getAppId();
            }
        }
        return appId;
    }

    /**
     * isRCConfigCriteoPreBidSupport needs this, the app id and the params getter to all be
     * non-empty.
     */
    public String getRCConfigCriteoPreBidAdUnitId(String placementId)
    {
        String criteoAdUnitId = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                criteoAdUnitId = rcConfigEntity.getCriteoPreBidAdUnitId();
            }
        }

        return criteoAdUnitId;
    }

    public String getRCConfigCriteoPreBidAppId(String placementId)
    {
        String criteoAppId = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                criteoAppId = rcConfigEntity.getCriteoPreBidAppId();
            }
        }

        return criteoAppId;
    }

    public String getRCConfigCriteoPreBidParams(String placementId)
    {
        String criteoPreBidParams = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                criteoPreBidParams = rcConfigEntity.getCriteoPreBidParmas();
            }
        }
        return criteoPreBidParams;
    }

    /**
     * isRCConfigMoPubPreBidSupport treats any non-empty value here as support.
     */
    public String getRCConfigMoPubPreBidPid(String placementId)
    {
        String mopubPreBidPid = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                mopubPreBidPid = rcConfigEntity.getMopubPreBid();
            }
        }

        return mopubPreBidPid;
    }

    public String getRCConfigNoxBiddingMoPubAppId(String placementId)
    {
        String moPubAppId = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                moPubAppId = rcConfigEntity.getNoxPreBidMoPubAppId();
            }
        }

        return moPubAppId;
    }

    public String getRCConfigNoxBiddingMoPubSourceId(String placementId)
    {
        String moPubSourceId = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                moPubSourceId = rcConfigEntity.getNoxPreBidMoPubSourceId();
            }
        }
        return moPubSourceId;
    }

    /**
     * isABTestTelnonoBranch compares this cached source with "Telnono".
     */
    public String getRCConfigSource(String placementId)
    {
        String source = null;
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                source = rcConfigEntity.getAdSource();
            }
        }
        return source;
    }

    /**
     * A new list is built on each call. Pieces are split on ';' and empty ones are dropped, so
     * "a;;b;" gives [a, b], while a value with no ';' is added whole. The list is empty when the
     * value is unset or Remote Config is off.
     */
    public ArrayList<String> getRTACheckPkgs()
    {
        ArrayList<String> pkgs = new ArrayList<>();
        if (firebaseRemoteConfig != null && enable)
        {
            String pkg = firebaseRemoteConfig.getString(RC_KEY_RTA_PKG_LIST);
            if (!TextUtils.isEmpty(pkg))
            {
                if (pkg.contains(";"))
                {
                    String[] pkgArr = pkg.split(";");
                    for (String s : pkgArr)
                    {
                        if (!TextUtils.isEmpty(s))
                        {
                            pkgs.add(s);
                        }
                    }
                }
                else
                {
                    pkgs.add(pkg);
                }
            }
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RTA",1);
        }
        return pkgs;
    }

    /**
     * Loads the RTA values into fields for the getters below. checkTargetApp changes only when its
     * value is non-empty, keeping the earlier result otherwise, while the match flag and package
     * are overwritten even with empty strings.
     */
    public void getRTAConfig()
    {
        if (firebaseRemoteConfig != null && enable)
        {

            rtaShowTimeString = firebaseRemoteConfig.getString(RC_KEY_RTA_SHOW_TIMES);
            String rtaCheckApp = firebaseRemoteConfig.getString(RC_KEY_RTA_CHECK_APP);
            if (!TextUtils.isEmpty(rtaCheckApp))
            {
                checkTargetApp = "true".equals(rtaCheckApp);
            }
            rtaMatchFlag = firebaseRemoteConfig.getString(RC_KEY_RTA_MATCH_FLAG);
            rtaMatchPkg = firebaseRemoteConfig.getString(RC_KEY_RTA_MATCH_PKG);
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RTA",1);
        }
    }

    public String getRTAMatchFlag()
    {
        return rtaMatchFlag;
    }

    public String getRTAMatchPkg()
    {
        return rtaMatchPkg;
    }

    /**
     * Parses the string cached by getRTAConfig. The value "3" gives 3, while null (before
     * getRTAConfig) or any non-integer falls back to 5.
     */
    public int getRTAShowLimitTimes()
    {
        int rtaShowTimes = 5;
        try
        {
            rtaShowTimes = Integer.parseInt(rtaShowTimeString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rtaShowTimes;
    }

    /**
     * Looks the id up as a real SSP id. An unmapped id, or one mapped to an empty value, is
     * returned unchanged, so raw ids pass through.
     */
    public String getRawPlacementId(String placementId)
    {
       if (rawPlacementIdMap.containsKey(placementId))
       {
           String rawPid = rawPlacementIdMap.get(placementId);
           if (!TextUtils.isEmpty(rawPid))
           {
               return rawPid;
           }
       }
       return placementId;
    }


    /**
     * This is the reverse of getRawPlacementId: raw id to real SSP id. An entry exists only for
     * placements on the Telnono branch; every other id is returned as given.
     */
    public String getRealSSPPlacementId(String placementId)
    {
      if (realPlacementIdMap.containsKey(placementId))
      {
          String realPlacementId = realPlacementIdMap.get(placementId);
          if (!TextUtils.isEmpty(realPlacementId))
          {
              return realPlacementId;
          }
      }
      return placementId;
    }

    /**
     * Defaults to 1. When Remote Config is off, the previously cached string is parsed instead, so
     * an earlier "7" still yields 7.
     */
    public int getRevenueSummaryTime()
    {
        int time = 1;
        if (firebaseRemoteConfig != null && enable)
        {
            revenueSummaryTime = firebaseRemoteConfig.getString(RC_KEY_REVENUE_SUMMARY_TIME);
            AdLogger.debug("get revenue summary time:" + revenueSummaryTime);
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RevenueSummaryTime",1);
        }

        if (TextUtils.isEmpty(revenueSummaryTime))
        {
           return time;
        }

        try
        {
            time = Integer.parseInt(revenueSummaryTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return time;

    }

    /**
     * Returns 0 when Remote Config is off; a missing key yields Remote Config's own default
     * double.
     */
    public double getRevenueThreshold()
    {
       double revThreshold = 0;
       if (firebaseRemoteConfig != null && enable)
       {
           revThreshold = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_THRESHOLD);
       }
       else
       {
           FirebaseLog.getInstance().trackRCState("RevenueTopThreshold",1);
       }
       return revThreshold;
    }

    /**
     * Refills the shared array in place on each enabled call. When Remote Config is off, the array
     * keeps its last values.
     */
    public double[] getRevenueTopThreshold()
    {
        if (firebaseRemoteConfig != null && enable)
        {
            double top50 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_50);
            double top40 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_40);
            double top30 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_30);
            double top20 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_20);
            double top10 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_10);
            topThreshold[0] = top50;
            topThreshold[1] = top40;
            topThreshold[2] = top30;
            topThreshold[3] = top20;
            topThreshold[4] = top10;
            AdLogger.debug("get revenue top threshold top50:" + top50+",top40:"+top40+",top30:"+top30+",top20:"+top20+",top10:"+top10);

        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RevenueTopThreshold",1);
        }
       return topThreshold;
    }

    /**
     * These three wrappers read the fields "networkAppId", "adSource" and "adUnitId" from the
     * placement's special-offline JSON.
     */
    public String getSpecialOfflineAppId(String placementId)
    {
        return getSpecialOfflineParams(placementId,"networkAppId");
    }

    public String getSpecialOfflineSource(String placementId)
    {
        return getSpecialOfflineParams(placementId,"adSource");
    }

    public String getSpecialOfflineSourceId(String placementId)
    {
        return getSpecialOfflineParams(placementId,"adUnitId");
    }

    /**
     * Turns on Remote Config only if its class is present at runtime. The checks catch Error as
     * well as Exception, because a missing class can surface as an Error, and any failure leaves
     * enable false.
     */
    public void init(Context context)
    {

        try
        {
            if (ConfigCheckHelper.slienceCheckIfPackageClassExist("com.google.firebase.remoteconfig.FirebaseRemoteConfig"))
            {
                firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                initRCConfig();
                enable = true;
                // Returning here is what keeps the final enable = false from undoing the success
                // path.
                return;
            }
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        enable = false;
    }

    /**
     * Reads the cached entity rather than Remote Config and compares case-insensitively, so
     * "telnono" matches. It returns false when no entity is cached, because the source is then
     * null.
     */
    public boolean isABTestTelnonoBranch(String placementId)
    {
        String adSource = getRCConfigSource(placementId);
        return "Telnono".equalsIgnoreCase(adSource);
    }

    /**
     * Reads every per-placement value, logs it, and reports it to analytics. It caches the values
     * and returns true only when source, app id and ad unit id are all non-empty, including when
     * the source is "Telnono". Incomplete values report state 2, an exception reports 3, and
     * Remote Config being off reports 1.
     */
    public boolean isABTestThirdMediationBranch(String placementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            try
            {
                String adSource = firebaseRemoteConfig.getString(RC_KEY_SOURCE_PREFIX + placementId);
                String appId = firebaseRemoteConfig.getString(RC_KEY_APP_ID_PREFIX + placementId);
                String adUnitId = firebaseRemoteConfig.getString(RC_KEY_ADUNIT_ID_PREFIX + placementId);
                String mopubPreBid = firebaseRemoteConfig.getString(RC_KEY_PREBID_MOPUB_SUPPORT_PREFIX + placementId);
                String criteoPreBid = firebaseRemoteConfig.getString(RC_KEY_PREBID_CRITEO_SUPPORT_PREFIX + placementId);
                String noxBiddingPreBid = firebaseRemoteConfig.getString(RC_KEY_NOX_BIDDING + placementId);
                String offlineEnable = firebaseRemoteConfig.getString(RC_KEY_OFFLINE_ENABLE + placementId);
                String appOpenEnable = firebaseRemoteConfig.getString(RC_KEY_APP_OPEN_ENABLE + placementId);
                String appOpenTimes = firebaseRemoteConfig.getString(RC_KEY_APP_OPEN_TIMES + placementId);
                String appOpenInterval = firebaseRemoteConfig.getString(RC_KEY_APP_OPEN_INTERVAL + placementId);
                String rtaEnable = firebaseRemoteConfig.getString(RC_KEY_RTA_ENABLE + placementId);

                TagLogger.debug("adsdk","pid:" + placementId + "source:" + adSource + ",appId:" + appId + ",adUnitId:" + adUnitId+",MoPubPreBid:"+mopubPreBid + ",CriteoPreBid:"+criteoPreBid+",noxPreBid:"+noxBiddingPreBid+",offlineEnable:"+offlineEnable+",appOpenEnable:"+appOpenEnable+",appOpenTimes:"+appOpenTimes+",appOpenInterval:"+appOpenInterval);

                FirebaseLog.getInstance().trackRCResult(placementId,adSource,appId,adUnitId,mopubPreBid,criteoPreBid,noxBiddingPreBid,offlineEnable,appOpenEnable,appOpenTimes,appOpenInterval);
                // Only these three fields decide completeness; the optional pre-bid, offline,
                // app-open and RTA values may be empty.
                if (!TextUtils.isEmpty(adSource) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(adUnitId))
                {
                    saveConfig(placementId, adSource, appId, adUnitId, mopubPreBid, criteoPreBid, noxBiddingPreBid, offlineEnable, appOpenEnable, appOpenTimes, appOpenInterval, rtaEnable);
                    return true;
                }
            }
            catch (Exception e)
            {
               e.printStackTrace();
               FirebaseLog.getInstance().trackRCState(placementId,3);
               return false;
            }
            FirebaseLog.getInstance().trackRCState(placementId,2);
            return false;
        }
        else
        {
            FirebaseLog.getInstance().trackRCState(placementId,1);
        }

        return false;
    }

    /**
     * The match is exact and case-sensitive: "true" enables the feature, while "TRUE" or an empty
     * value does not.
     */
    public boolean isAdExpireEnable(String sourcePlacementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String enable = firebaseRemoteConfig.getString(RC_KEY_Ad_EXPIRE_ENABLE + sourcePlacementId);
            if (TextUtils.isEmpty(enable))
            {
                return false;
            }
            return enable.equals("true");
        }
        return false;
    }

    /**
     * Reads by the id as given, without raw-id translation; only an exact "true" enables app-open
     * ads.
     */
    public boolean isAppOpenAdsEnable(String sourcePlacementId)
    {
        boolean isEnable = false;
        if (firebaseRemoteConfig != null && enable)
        {
            String open = firebaseRemoteConfig.getString(RC_KEY_APP_OPEN_ENABLE + sourcePlacementId);
            if (open != null)
            {
                isEnable = open.equals("true");
            }
        }
        return isEnable;
    }

    public boolean isBidLogEnable()
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String isEnable = firebaseRemoteConfig.getString(RC_KEY_BID_LOG_OPEN);
            if (!TextUtils.isEmpty(isEnable))
            {
                return "true".equals(isEnable);
            }
        }

        return false;
    }

    /**
     * Checking the limit also consumes one use. With a limit of 3, the first three calls store
     * counts 1, 2 and 3 and return false, and the fourth returns true without incrementing. A
     * limit of 0 never reports over, a negative limit is over from the first call, and nothing in
     * this class resets the stored count.
     */
    public boolean isBiddingLimitOver(Context context, String placementId)
    {
        boolean isBiddingLimitOver = false;
        int limitTimes = getBiddingLimit(placementId);
        if (limitTimes != 0)
        {
            int savedBiddingTimes = SharedPrefsHelper.getInt(context, "telnono_bidding_times_" + placementId, 0);
            AdLogger.debug("[RCConfigManager] work for " + placementId + ",bidding limit times:" + limitTimes + ",saved bidding times:" + savedBiddingTimes);
            if (savedBiddingTimes < limitTimes)
            {
                savedBiddingTimes++;
                SharedPrefsHelper.putInt(context, "telnono_bidding_times_" + placementId, savedBiddingTimes);
            }
            else
            {
                isBiddingLimitOver = true;
            }
        }
        return isBiddingLimitOver;
    }

    /**
     * When Remote Config is off, this defaults to true. When it is on, getBoolean returns false
     * for a missing key.
     */
    public boolean isBiddingLoadBeforeShow()
    {
        if (firebaseRemoteConfig != null && enable)
        {
            return firebaseRemoteConfig.getBoolean(RC_KEY_SHOW_BEFORE);
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RTA",1);
            return true;
        }
    }


    /**
     * Only an exact "true" counts. Anything else returns false, including Remote Config being off.
     */
    public boolean isFetchAll(String sourcePlacementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String fetchAll = firebaseRemoteConfig.getString(RC_KEY_FETCH_ALL + sourcePlacementId);
            if (!TextUtils.isEmpty(fetchAll))
            {
                return "true".equals(fetchAll);
            }
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("FetchAll", 1);
        }
        return false;
    }

    public boolean isLocalAdEnable(String sourcePlacementId)
    {
        boolean isEnable = false;
        if (firebaseRemoteConfig != null && enable)
        {
            String enable = firebaseRemoteConfig.getString(RC_KEY_LOCAL_AD_ENABLE + sourcePlacementId);
            if (enable != null)
            {
                isEnable = enable.equals("true");
            }
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RTA",1);
        }
        return isEnable;
    }

    /**
     * This uses the same key as getLocalOfflinePid, so it is true exactly when that method returns
     * a non-empty id.
     */
    public boolean isLocalOfflineAdEnable(String placementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String offlinePid = firebaseRemoteConfig.getString(RC_KEY_LOCAL_OFFLINE_PLACEMENT_ID + placementId);
            return !TextUtils.isEmpty(offlinePid);
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("RTA",1);
        }
        return false;
    }

    public boolean isMaxAPSEnable(String sourcePlacementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String enable = firebaseRemoteConfig.getString(RC_KEY_MAX_APS_ENABLE + sourcePlacementId);
            if (!TextUtils.isEmpty(enable))
            {
                return enable.equals("true");

            }
        }
        return false;
    }

    public boolean isNativeShowOnBannerPlacement(String placementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String isEnable = firebaseRemoteConfig.getString(RC_KEY_NATIVE_SHOW_ON_BANNER_PLACEMENT + placementId);
            if (!TextUtils.isEmpty(isEnable))
            {
                return "true".equals(isEnable);
            }
        }
        return false;
    }

    /**
     * Returns true when no third-party mediation is configured. Otherwise it follows the fetch-all
     * flag: a source of "Telnono" gives true, while a source of "X" gives true only if fetch-all
     * is "true".
     */
    public boolean isNeedRequestNoxMediation(String sourcePlacementId)
    {

        if (!isNeedRequestThirdMediation(sourcePlacementId))
            return true;

        return isFetchAll(sourcePlacementId);
    }

    /**
     * Unlike isABTestTelnonoBranch, this compares with "Telnono" case-sensitively and reads Remote
     * Config directly instead of the cached entity. An empty source, or Remote Config being off,
     * counts as no third-party mediation.
     */
    public boolean isNeedRequestThirdMediation(String placementId)
    {
        if (firebaseRemoteConfig == null || !enable)
            return false;
        String adSource = firebaseRemoteConfig.getString(RC_KEY_SOURCE_PREFIX + placementId);
        return !TextUtils.isEmpty(adSource) && !"Telnono".equals(adSource);
    }

    /**
     * Only an exact "true" counts as limited; an empty value, or Remote Config being off, gives
     * false.
     */
    public boolean isTelnoNoBiddingLimited(String placementId)
    {
        if (firebaseRemoteConfig == null || !enable)
            return false;
        String isLimited = firebaseRemoteConfig.getString(RC_KEY_TELNONO_BIDDING_LIMITED + placementId);
        if (TextUtils.isEmpty(isLimited))
        {
            return false;
        }
        return isLimited.equals("true");
    }

    /**
     * Uses the cached entity, so this returns false until isABTestThirdMediationBranch has cached
     * a complete config for the placement.
     */
    public boolean isOfflineEnable(String placementId)
    {
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                return rcConfigEntity.isOfflineEnable();
            }
        }

        return false;
    }

    /**
     * Support requires all three cached Criteo values to be non-empty; any missing one, or no
     * entity at all, gives false.
     */
    public boolean isRCConfigCriteoPreBidSupport(String placementId)
    {
        String params = getRCConfigCriteoPreBidParams(placementId);
        String appId = getRCConfigCriteoPreBidAppId(placementId);
        String adUnitId = getRCConfigCriteoPreBidAdUnitId(placementId);

        return !TextUtils.isEmpty(params) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(adUnitId);
    }

    public boolean isRCConfigMoPubPreBidSupport(String placementId)
    {
        String moPubPid = getRCConfigMoPubPreBidPid(placementId);
        return !TextUtils.isEmpty(moPubPid);
    }

    /**
     * Like isOfflineEnable, this reads the cached entity after raw-id translation and returns
     * false when there is none.
     */
    public boolean isRCConfigNoxBiddingEnable(String placementId)
    {
        placementId = getRawPlacementId(placementId);
        if (rcConfigEntityMap.containsKey(placementId))
        {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(placementId);
            if (rcConfigEntity != null)
            {
                return rcConfigEntity.isNoxPreBidEnable();
            }
        }

        return false;
    }

    public boolean isRTACheckApp()
    {
        return checkTargetApp;
    }

    /**
     * Only an exact "true" enables this; the id is used as given.
     */
    public boolean isRequestOfflineAlways(String sourcePlacementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String alwaysEnable = firebaseRemoteConfig.getString(RC_KEY_REQUEST_OFFLINE_ALWAYS + sourcePlacementId);
            if (alwaysEnable != null)
            {
                return alwaysEnable.equals("true");
            }
        }
        return false;
    }

    /**
     * Returns true only for an exact "true"; an empty value or Remote Config being off gives
     * false.
     */
    public boolean isSPConfgiCachePolicy(String placementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String isEnable = firebaseRemoteConfig.getString(RC_KEY_SP_CONFIG_CACHE_POLICY + placementId);
            if (!TextUtils.isEmpty(isEnable))
            {
                return isEnable.equals("true");
            }
        }
        return  false;
    }

    /**
     * getBoolean returns false for a missing key, and the disabled branch also reports state 1.
     */
    public boolean isSpecialOfflineEnable(String sourcePlacementId)
    {
        if (firebaseRemoteConfig != null && enable)
        {
            return firebaseRemoteConfig.getBoolean(RC_KEY_SPECIAL_OFFLINE_ENABLE + sourcePlacementId);
        }
        else
        {
            FirebaseLog.getInstance().trackRCState("SpecialOffline",1);
        }
        return false;
    }

    /**
     * A global flag, not tied to a placement; only an exact "true" enables test mode.
     */
    public boolean isTradPlusTestModeEnable()
    {
        if (firebaseRemoteConfig != null && enable)
        {
            String enable = firebaseRemoteConfig.getString(RC_KEY_TRADPLUS_TEST_MODE_ENABLE);
            if (!TextUtils.isEmpty(enable))
            {
                return enable.equals("true");
            }
        }
        return false;
    }

    // Maps the real SSP placement id back to the raw placement id
    public void saveRawPlacementIdMap(String rawPid,String realPid)
    {
        // The key is the real id and the value is the raw id; a later call with the same real id
        // overwrites the earlier raw id.
        rawPlacementIdMap.put(realPid,rawPid);
    }

}
