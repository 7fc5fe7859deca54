/*
 * Robolectric tests for BannerHandler, driven the way the Unity plugin calls it inside a
 * UnityPlayerActivity on an xhdpi screen. Each test banner is a listener that supplies its own id
 * and a size in dp, and it records every callback. A banner is registered and loaded into a cache.
 * It is then shown either in a PopupWindow at an absolute x and y, or in a RelativeLayout
 * container added to the content view at a named position with offsets. hideBanner clears it from
 * the handler's maps, which the tests read directly to check views and layout.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvirio.sdk.export.entity.AiadBanner;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BannerHandler as Unity calls it, in the Unity activity (xhdpi: 640 x 940 px, density 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BannerHandlerTest {
    /**
     * A static counter, so banner ids never repeat within a run.
     */
    private static int nextPid;

    private UnityPlayerActivity activity;
    private BannerHandler handler;

    /** What Unity's listener hears. */
    static class UnityBanner implements NoxAdBannerListener {
        /**
         * Each banner takes the next id, such as banner_0 and then banner_1.
         */
        final String pid = "banner_" + (nextPid++);
        final int width;
        final int height;
        final List<String> heard = new ArrayList<>();

        UnityBanner(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public String getBannerID() { return pid; }
        public int getSizeWidth() { return width; }
        public int getSizeHeight() { return height; }
        public void onAdLoaded(AiadBanner banner) { heard.add("loaded " + banner.getPlacementId()); }
        public void onAdError(int code, String errorMessage) { heard.add("error " + code); }
        public void onAdImpression() { heard.add("impression"); }
        public void onAdClick() { heard.add("click"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        handler = new BannerHandler();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View adOf(UnityBanner banner) {
        // The stored view is a wrapper whose first child is the ad; the result is null when
        // nothing has been added yet.
        return ((ViewGroup) handler.bannerViewList.get(banner.pid)).getChildAt(0);
    }

    private RelativeLayout.LayoutParams placed(UnityBanner banner) {
        // The wrapper's layout params, set when it is placed in the fixed container.
        return (RelativeLayout.LayoutParams) handler.bannerViewList.get(banner.pid).getLayoutParams();
    }

    /**
     * registNewBanner loads at once, so after idling the banner is cached and has heard loaded
     * null; createFixedBanner then prepares the container path.
     */
    private UnityBanner loadedFixed(int width, int height) {
        UnityBanner banner = new UnityBanner(width, height);
        handler.registNewBanner(banner);
        handler.createFixedBanner(banner);
        idle();
        return banner;
    }

    @Test
    public void registerAndLoad_reportLoadedOnceTheCacheFills() {
        UnityBanner banner = new UnityBanner(320, 50);
        // registerNewBanner does not load by itself; the loaded event arrives only after
        // loadBannerAd and an idle.
        handler.registerNewBanner(banner);
        handler.loadBannerAd(banner);
        assertFalse(handler.isBannerAvailable(banner.pid));
        assertTrue(banner.heard.isEmpty());
        idle();
        assertEquals(Arrays.asList("loaded " + banner.pid), banner.heard);
        assertTrue(handler.isBannerAvailable(banner.pid));
        // Loading again while the banner is cached reports loaded a second time.
        handler.loadBannerAd(banner);
        assertEquals(2, banner.heard.size());

        UnityBanner fetchedAtOnce = new UnityBanner(320, 50);
        // registNewBanner fetches immediately, and its loaded event carries a null placement id.
        handler.registNewBanner(fetchedAtOnce);
        idle();
        assertEquals(Arrays.asList("loaded null"), fetchedAtOnce.heard);
        assertTrue(handler.isBannerAvailable(fetchedAtOnce.pid));

        // a failed fetch is tried again on the next load
        UnityBanner unsupported = new UnityBanner(100, 100);
        // This banner was never registered, and each load of its 100 by 100 size reports error
        // 2002.
        handler.loadBannerAd(unsupported);
        idle();
        handler.loadBannerAd(unsupported);
        idle();
        assertEquals(Arrays.asList("error 2002", "error 2002"), unsupported.heard);
    }

    @Test
    public void popupBanner_showsAtXY_forwardsImpressionAndClick_hideTearsDown() {
        UnityBanner banner = new UnityBanner(320, 50);
        handler.registNewBanner(banner);
        idle();
        assertEquals(banner.pid, handler.createBanner(banner));
        PopupWindow popup = handler.bannerPopupList.get(banner.pid);
        // The popup opens at x 10 and y 20 in window coordinates, and showing it reports the
        // impression.
        handler.showBannerABS(banner.pid, 10, 20);
        idle();
        assertTrue(popup.isShowing());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(10, at.x);
        assertEquals(20, at.y);
        adOf(banner).performClick();
        assertEquals(Arrays.asList("loaded null", "impression", "click"), banner.heard);
        // Showing uses up the cached banner, so it is no longer available.
        assertFalse(handler.isBannerAvailable(banner.pid));

        View ad = adOf(banner);
        // Hiding dismisses the popup, detaches the ad and removes the banner's view entry.
        handler.hideBanner(banner.pid);
        assertFalse(popup.isShowing());
        assertNull(ad.getParent());
        assertTrue(handler.bannerViewList.isEmpty());
    }

    @Test
    public void popupSizes_fixedAndScreenAdaptive() {
        UnityBanner fixed = new UnityBanner(320, 50);
        UnityBanner adaptive = new UnityBanner(-2, -1);
        handler.createBanner(fixed);
        handler.createBanner(adaptive);
        PopupWindow fixedPopup = handler.bannerPopupList.get(fixed.pid);
        // At density 2, 320 by 50 dp is 640 by 100 px, yet the popup is expected at 642 by 101.
        // The adaptive banner, given -2 and -1, takes the 640 px screen width and the same 101 px
        // height.
        assertEquals(642, fixedPopup.getWidth());
        assertEquals(101, fixedPopup.getHeight());
        assertEquals(640, handler.bannerPopupList.get(adaptive.pid).getWidth());
        assertEquals(101, handler.bannerPopupList.get(adaptive.pid).getHeight());
    }

    @Test
    public void fixedShowWaitsForTheCache_cachedShowDoesNot() {
        UnityBanner banner = new UnityBanner(320, 50);
        handler.registerNewBanner(banner);
        handler.createFixedBanner(banner);
        // Showing before anything is cached leaves the wrapper empty. Once the loader runs, the
        // waiting show attaches the ad and reports the impression.
        handler.showBannerFixed(banner.pid, BannerHandler.BANNER_POS_BOTTOM_CENTER, 0, 0);
        assertNull(adOf(banner));
        handler.startBannerLoader(banner);
        idle();
        assertEquals(Arrays.asList("loaded null", "impression"), banner.heard);
        assertTrue(adOf(banner).isAttachedToWindow());

        handler.showBannerCached(banner.pid, BannerHandler.BANNER_POS_BOTTOM_CENTER, 0, 0);
        // The fixed show already used the loaded banner, so a cached show now reports error 1001.
        assertEquals("error 1001", banner.heard.get(2));
    }

    @Test
    public void positionsAndOffsets() {
        UnityBanner banner = loadedFixed(320, 50);
        handler.showBannerFixed(banner.pid, BannerHandler.BANNER_POS_BOTTOM_CENTER, 5, 7);
        RelativeLayout container = handler.bannerParentList.get(banner.pid);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The container is the last child added to the content frame, and it holds the banner
        // wrapper.
        assertSame(container, content.getChildAt(content.getChildCount() - 1));
        assertSame(container, handler.bannerViewList.get(banner.pid).getParent());
        RelativeLayout.LayoutParams at = placed(banner);
        // Bottom center with offsets 5 and 7 puts 5 in the left margin and 7 in the bottom margin,
        // with no horizontal centering rule.
        assertEquals(RelativeLayout.TRUE, at.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, at.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(5, at.leftMargin);
        assertEquals(7, at.bottomMargin);

        // Each cached show needs a fresh load, since the previous show used up the cache.
        handler.startBannerLoader(banner);
        idle();
        handler.showBannerCached(banner.pid, BannerHandler.BANNER_POS_TOP_CENTER, 0, 9);
        at = placed(banner);
        assertEquals(RelativeLayout.TRUE, at.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, at.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(9, at.topMargin);

        handler.startBannerLoader(banner);
        idle();
        // Position 7 is none of the named positions, and it is expected to fall back to top center
        // with both offsets set to 0.
        handler.showBannerCached(banner.pid, 7, 5, 9);
        at = placed(banner);
        assertEquals(RelativeLayout.TRUE, at.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, at.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(0, at.leftMargin);
        assertEquals(0, at.topMargin);
    }

    @Test
    public void bannerHiddenWhileWaiting_isNotShown() {
        UnityBanner banner = new UnityBanner(320, 50);
        handler.registerNewBanner(banner);
        handler.createBanner(banner);
        PopupWindow popup = handler.bannerPopupList.get(banner.pid);
        // Hiding before the load completes cancels the pending show. The popup stays closed, no
        // impression is heard and the banner stays available.
        handler.showBannerABS(banner.pid, 0, 0);
        handler.hideBanner(banner.pid);
        handler.startBannerLoader(banner);
        idle();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("loaded null"), banner.heard);
        assertTrue(handler.isBannerAvailable(banner.pid));
    }

    @Test
    public void hideBanner_emptiesFixedContainer_andLaterShowsDoNothing() {
        UnityBanner banner = loadedFixed(320, 50);
        handler.loadBannerAd(banner);
        handler.showBannerFixed(banner.pid, BannerHandler.BANNER_POS_TOP_CENTER, 0, 0);
        RelativeLayout container = handler.bannerParentList.get(banner.pid);
        View ad = adOf(banner);
        // Hiding empties the container and the handler's parent and banner maps, and it detaches
        // the ad.
        handler.hideBanner(banner.pid);
        assertEquals(0, container.getChildCount());
        assertNull(ad.getParent());
        assertTrue(handler.bannerParentList.isEmpty() && handler.bannerList.isEmpty());

        // After hiding, neither kind of show reports anything further.
        handler.showBannerCached(banner.pid, BannerHandler.BANNER_POS_TOP_CENTER, 0, 0);
        handler.showBannerFixed(banner.pid, BannerHandler.BANNER_POS_TOP_CENTER, 0, 0);
        // The first loaded event comes from registNewBanner, the second from loadBannerAd, and the
        // impression from the fixed show before hiding.
        assertEquals(Arrays.asList("loaded null", "loaded " + banner.pid, "impression"), banner.heard);
    }
}
