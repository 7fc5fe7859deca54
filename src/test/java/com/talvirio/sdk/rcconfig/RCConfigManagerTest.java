/*
 * Robolectric tests for RCConfigManager, which reads remote config from a JSON template whose path
 * setUp sets as a system property. Most tests call init and fetch, idle the main looper until the
 * listener fires, then check typed getters per placement id. These cover string values, string
 * flags, numbers that read as 0 when not numeric, and the mapping between raw and real placement
 * ids. Several tests share the singleton, and the bidding limit count persists in preferences
 * across manager instances.
 */
package com.talvirio.sdk.rcconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RCConfigManagerTest {
    private static final String TEMPLATE = "src/test/resources/rcconfig/template.json";

    private Application app;

    /**
     * Records which callback fired, and stays null if neither does; fetch returns that value as
     * is.
     */
    private static class Result implements OnConfigCompleteListener {
        String value;

        @Override
        public void onSuccess() {
            value = "success";
        }

        @Override
        public void onFailed() {
            value = "failed";
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from the same template; remoteConfigOff later points the property at a
        // missing file.
        useTemplate(TEMPLATE);
    }

    private static void useTemplate(String path) {
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, new File(path).getAbsolutePath());
    }

    private String fetch(RCConfigManager manager) {
        Result result = new Result();
        // The result arrives through a posted callback, so the main looper is idled before the
        // value is read.
        manager.fetchRCConfig(result);
        shadowOf(Looper.getMainLooper()).idle();
        return result.value;
    }

    private RCConfigManager fetched(RCConfigManager manager) {
        // init must come before the fetch; without it the fetch fails, as remoteConfigOff shows.
        manager.init(app);
        assertEquals("success", fetch(manager));
        return manager;
    }

    @Test
    public void j24_initFetchAndPlacementConfig() {
        RCConfigManager rc = fetched(RCConfigManager.getInstance());

        assertTrue(rc.isABTestThirdMediationBranch("pid_third"));
        assertEquals("Max", rc.getRCConfigSource("pid_third"));
        assertEquals("max_app", rc.getRCConfigAppId("pid_third"));
        assertEquals("max_unit_1", rc.getRCConfigAdUnitId("pid_third"));
        assertTrue(rc.isRCConfigMoPubPreBidSupport("pid_third"));
        assertEquals("mopub_pid_1", rc.getRCConfigMoPubPreBidPid("pid_third"));
        assertTrue(rc.isRCConfigCriteoPreBidSupport("pid_third"));
        assertEquals("floor=1", rc.getRCConfigCriteoPreBidParams("pid_third"));
        assertEquals("criteo_unit", rc.getRCConfigCriteoPreBidAdUnitId("pid_third"));
        assertTrue(rc.isRCConfigNoxBiddingEnable("pid_third"));
        assertEquals("mp_app", rc.getRCConfigNoxBiddingMoPubAppId("pid_third"));
        assertEquals("mp_src", rc.getRCConfigNoxBiddingMoPubSourceId("pid_third"));
        assertTrue(rc.isOfflineEnable("pid_third"));
        assertEquals(3, rc.getAppOpenAdsTimes("pid_third"));
        assertEquals(60, rc.getAppOpenAdsInterval("pid_third"));
        assertTrue(rc.isNeedRequestThirdMediation("pid_third"));
        // For a placement with no real-id mapping, the real id is the placement id itself.
        assertEquals("pid_third", rc.getRealSSPPlacementId("pid_third"));

        assertEquals(3, rc.getRevenueSummaryTime());
        assertEquals(0.25, rc.getRevenueThreshold(), 0);
        assertArrayEquals(new double[]{0.5, 0, 0, 0, 2.5}, rc.getRevenueTopThreshold(), 0);
    }

    @Test
    public void entityCachedOnlyWhenSourceAppIdAndAdUnitIdSet() {
        RCConfigManager rc = fetched(RCConfigManager.getInstance());

        // app_id_pid_partial is not in the template, so it reads as ""
        assertFalse(rc.isABTestThirdMediationBranch("pid_partial"));
        assertNull(rc.getRCConfigSource("pid_partial"));
        assertNull(rc.getRCConfigAdUnitId("pid_partial"));
        assertEquals(0, rc.getAppOpenAdsTimes("pid_partial"));
        assertFalse(rc.isOfflineEnable("pid_partial"));
    }

    @Test
    public void rawAndRealPlacementIds() {
        RCConfigManager rc = fetched(RCConfigManager.getInstance());

        // pid_tel maps to the real id tel_real_1, and the reverse lookup gives pid_tel back.
        // Config can be read by the real id, and an unknown id maps to itself.
        assertTrue(rc.isABTestThirdMediationBranch("pid_tel"));
        assertTrue(rc.isABTestTelnonoBranch("pid_tel"));
        assertEquals("tel_real_1", rc.getRealSSPPlacementId("pid_tel"));
        assertEquals("pid_tel", rc.getRawPlacementId("tel_real_1"));
        assertEquals("tel_app", rc.getRCConfigAppId("tel_real_1"));
        assertEquals("pid_unknown", rc.getRawPlacementId("pid_unknown"));
        // "five" is not a number
        assertEquals(0, rc.getAppOpenAdsTimes("tel_real_1"));
    }

    @Test
    public void biddingLimitCounter() {
        RCConfigManager rc = fetched(RCConfigManager.getInstance());

        // Each call counts one bidding attempt, and the third call is the first to be reported
        // over the limit.
        assertFalse(rc.isBiddingLimitOver(app, "pid_third"));
        assertFalse(rc.isBiddingLimitOver(app, "pid_third"));
        assertTrue(rc.isBiddingLimitOver(app, "pid_third"));
        // the count is kept in preferences, so a new manager sees it
        assertTrue(fetched(new RCConfigManager()).isBiddingLimitOver(app, "pid_third"));
        // a limit that is not a number means no limit
        for (int i = 0; i < 4; i++) {
            assertFalse(rc.isBiddingLimitOver(app, "pid_tel"));
        }
    }

    @Test
    public void onlyTrueEnablesStringFlags() {
        RCConfigManager rc = fetched(RCConfigManager.getInstance());

        assertTrue(rc.isAppOpenAdsEnable("pid_third"));
        assertFalse(rc.isAppOpenAdsEnable("pid_tel"));
        assertFalse(rc.isBiddingLoadBeforeShow());
        assertTrue(rc.isSpecialOfflineEnable("pid_third"));
        assertEquals("so_app", rc.getSpecialOfflineAppId("pid_third"));
        assertEquals("so_unit", rc.getSpecialOfflineSourceId("pid_third"));
        assertNull(rc.getSpecialOfflineSource("pid_unknown"));
    }

    @Test
    public void rtaConfig() {
        // A fresh manager is used, so these RTA values do not depend on calls made on the
        // singleton.
        RCConfigManager rc = fetched(new RCConfigManager());

        assertEquals(Arrays.asList("com.a", "com.b"), rc.getRTACheckPkgs());
        assertEquals(5, rc.getRTAShowLimitTimes());
        assertFalse(rc.isRTACheckApp());
        // getRTAConfig reloads the RTA values: the show limit goes from 5 to 7 and app checking
        // turns on.
        rc.getRTAConfig();
        assertEquals(7, rc.getRTAShowLimitTimes());
        assertTrue(rc.isRTACheckApp());
        assertEquals("flag1", rc.getRTAMatchFlag());
        assertEquals("com.a", rc.getRTAMatchPkg());
    }

    @Test
    public void remoteConfigOff() {
        RCConfigManager rc = new RCConfigManager();
        Result result = new Result();
        // Without init, the fetch fails at once with no looper idling. The getters then fall back
        // to defaults: most features off, bidding load before show and Nox mediation on, and a
        // summary time of 1.
        rc.fetchRCConfig(result);
        assertEquals("failed", result.value);
        assertFalse(rc.isABTestThirdMediationBranch("pid_third"));
        assertTrue(rc.isBiddingLoadBeforeShow());
        assertTrue(rc.getRTACheckPkgs().isEmpty());
        assertFalse(rc.isBiddingLimitOver(app, "pid_third"));
        assertEquals(1, rc.getRevenueSummaryTime());
        assertFalse(rc.isNeedRequestThirdMediation("pid_third"));
        assertTrue(rc.isNeedRequestNoxMediation("pid_third"));
        assertFalse(rc.isTelnoNoBiddingLimited("pid_third"));

        rc.init(app);
        // After init, the template is switched to a file that does not exist, which also makes the
        // fetch fail.
        useTemplate("src/test/resources/rcconfig/missing.json");
        assertEquals("failed", fetch(rc));
    }
}
