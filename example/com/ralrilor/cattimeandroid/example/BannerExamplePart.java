/*
 * Drives the plugin's BannerHandler under Robolectric the way Unity's C# side would, for two
 * banners. UnityBannerListener answers the handler's questions about id and size and prints each
 * callback. ExampleBannerHandler reads the handler's per-id popups, containers and banner views to
 * print where a banner sits and to tap it. runBanner shows one banner at a position in a
 * PopupWindow, taps it and hides it. It then shows a full-width banner in a container over the
 * content, hides it and shows it again, idling the main looper so queued work runs before anything
 * is printed.
 */
package com.ralrilor.cattimeandroid.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvirio.sdk.export.entity.AiadBanner;
import com.telnono.noxmobiunityplugin.BannerHandler;
import com.telnono.noxmobiunityplugin.NoxAdBannerListener;

/**
 * Unity's part for a banner, called from the start example with the running Unity
 * activity: Unity registers its banner listeners, loads, creates, shows at a position and hides,
 * as its C# side calls BannerHandler. Each callback Unity receives and where the banner sits are
 * printed.
 */
public class BannerExamplePart {

    /** What Unity's C# listener (an AndroidJavaProxy) does: it prints each callback. */
    static class UnityBannerListener implements NoxAdBannerListener {
        /**
         * Placement id: the handler's collections are looked up by it, and every printed callback
         * carries it.
         */
        private final String pid;
        private final int width;
        private final int height;

        /**
         * Width and height are handed back as given; runBanner passes 320 by 50 for one banner,
         * and -2 and -1 for the one it prints as full width with screen-adaptive height.
         */
        UnityBannerListener(String pid, int width, int height) {
            this.pid = pid;
            this.width = width;
            this.height = height;
        }

        public String getBannerID() {
            return pid;
        }

        public int getSizeWidth() {
            return width;
        }

        public int getSizeHeight() {
            return height;
        }

        public void onAdLoaded(AiadBanner banner) {
            System.out.println("  Unity <- onAdLoaded(" + pid + ", placementId=" + banner.getPlacementId() + ")");
        }

        public void onAdError(int code, String errorMessage) {
            System.out.println("  Unity <- onAdError(" + pid + ", " + code + ", " + errorMessage + ")");
        }

        public void onAdImpression() {
            System.out.println("  Unity <- onAdImpression(" + pid + ")");
        }

        public void onAdClick() {
            System.out.println("  Unity <- onAdClick(" + pid + ")");
        }
    }

    /** The plugin's handler, with a look at where its banners sit. */
    static class ExampleBannerHandler extends BannerHandler {

        PopupWindow popup(String pid) {
            return bannerPopupList.get(pid);
        }

        RelativeLayout container(String pid) {
            return bannerParentList.get(pid);
        }

        static void printPopup(PopupWindow popup) {
            // The position is read from the layout params of the popup's root view, which are
            // window params while the popup is shown, so call this only after a show.
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
            System.out.println("  popup showing=" + popup.isShowing() + " at x=" + at.x + " y=" + at.y
                    + " size " + popup.getWidth() + "x" + popup.getHeight() + " px");
        }

        void printFixed(String pid) {
            View bannerView = bannerViewList.get(pid);
            // getRule gives 0 for a rule that is not set, so the flags printed below are true only
            // for rules the handler set; the cast assumes the banner sits in a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
            int[] onScreen = new int[2];
            // Fills onScreen with the view's left and top within its window.
            bannerView.getLocationInWindow(onScreen);
            View parent = (View) bannerView.getParent();
            System.out.println("  banner in a " + parent.getWidth() + "x" + parent.getHeight()
                    + " px container over the content, in the window at left=" + onScreen[0] + " top=" + onScreen[1]
                    + " size " + bannerView.getWidth() + "x" + bannerView.getHeight() + " px"
                    + " (bottom=" + (lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0)
                    + ", centred=" + (lp.getRule(RelativeLayout.CENTER_HORIZONTAL) != 0)
                    + ", bottomMargin=" + lp.bottomMargin + ")");
        }

        /** A user's tap on the placeholder ad. */
        void tap(String pid) {
            ((ViewGroup) bannerViewList.get(pid)).getChildAt(0).performClick();
        }
    }

    /**
     * Runs the tasks due now on Robolectric's main looper; runBanner calls it after each load and
     * show.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void runBanner(Activity unityActivity) {
        System.out.println("== Banner (Unity plugin), Unity activity " + unityActivity.getClass().getSimpleName()
                + ", screen " + unityActivity.getResources().getDisplayMetrics().widthPixels + "x"
                + unityActivity.getResources().getDisplayMetrics().heightPixels + " px");
        ExampleBannerHandler handler = new ExampleBannerHandler();

        String pid = "unity_banner_320x50";
        UnityBannerListener banner = new UnityBannerListener(pid, 320, 50);
        System.out.println("registerNewBanner + loadBannerAd(" + pid + ")");
        handler.registerNewBanner(banner);
        handler.loadBannerAd(banner);
        // Printed before and after idle, to compare availability before and after the queued work
        // runs.
        System.out.println("  isBannerAvailable before the fetch answers: " + handler.isBannerAvailable(pid));
        idle();
        System.out.println("  isBannerAvailable: " + handler.isBannerAvailable(pid));
        System.out.println("createBanner + showBannerABS(" + pid + ", 40, 60)");
        handler.createBanner(banner);
        handler.showBannerABS(pid, 40, 60);
        idle();
        // Kept in a local so its state can still be printed after hideBanner.
        PopupWindow popup = handler.popup(pid);
        ExampleBannerHandler.printPopup(popup);
        System.out.println("user taps the banner");
        handler.tap(pid);
        System.out.println("hideBanner(" + pid + ")");
        handler.hideBanner(pid);
        System.out.println("  popup showing=" + popup.isShowing());

        String fixedPid = "unity_banner_adaptive";
        UnityBannerListener fixed = new UnityBannerListener(fixedPid, -2, -1);
        System.out.println("registNewBanner(" + fixedPid + ", full width, screen-adaptive height): fetches at once");
        // registNewBanner starts the fetch itself, so no loadBannerAd call follows.
        handler.registNewBanner(fixed);
        idle();
        System.out.println("createFixedBanner + showBannerFixed(" + fixedPid + ", bottom centre, offsetX 0, offsetY 30)");
        handler.createFixedBanner(fixed);
        handler.showBannerFixed(fixedPid, BannerHandler.BANNER_POS_BOTTOM_CENTER, 0, 30);
        idle();
        handler.printFixed(fixedPid);
        System.out.println("showBannerCached(" + fixedPid + ", bottom centre) with the cache used up");
        // Shown again from the cache after the earlier show has used it up.
        handler.showBannerCached(fixedPid, BannerHandler.BANNER_POS_BOTTOM_CENTER, 0, 0);
        // The container is taken before hideBanner so its child count can be read afterwards.
        RelativeLayout container = handler.container(fixedPid);
        System.out.println("hideBanner(" + fixedPid + ")");
        handler.hideBanner(fixedPid);
        System.out.println("  views left in the banner's container: " + container.getChildCount());
        System.out.println("showBannerFixed(" + fixedPid + ") after hideBanner: nothing until registered and created again");
        // Called after hideBanner without registering or creating the banner again, to show that
        // the call then displays nothing.
        handler.showBannerFixed(fixedPid, BannerHandler.BANNER_POS_BOTTOM_CENTER, 0, 30);
        idle();
    }
}
