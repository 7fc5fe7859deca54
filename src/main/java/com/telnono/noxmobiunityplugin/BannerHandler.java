/*
 * Fetches, lays out and shows banner ads from the Telnono SDK, keeping per-placement state in
 * parallel maps keyed by pid: listener, proxy, view, popup, container and fetch-started flag. A
 * banner is registered first, then given a view by createBanner (a popup shown by showBannerABS)
 * or by createFixedBanner (a container that showBannerFixed or showBannerCached puts into the
 * activity's content view). Each show method looks up the listener, popup or container, and view
 * by pid and returns silently if any is missing. View work is posted to the UI thread of the
 * activity from getContext, and hideBanner tears the banner down through clearBanner. Load,
 * impression, click and error results go back through the NoxAdBannerListener.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BannerHandler {
    private static final String TAG = "BannerHandler";
    /**
     * Only showBannerFixed and showBannerCached read these; any other position value falls back to
     * top centre with the offsets ignored.
     */
    public static final int BANNER_POS_TOP_CENTER = 1;
    public static final int BANNER_POS_BOTTOM_CENTER = 2;
    /**
     * Optional override set by setContext; while it is null, getContext falls back to the plugin's
     * current activity.
     */
    private Activity activity;
    //存储key为pid，value为监听器对象
    protected HashMap<String, NoxAdBannerListener> bannerList = new HashMap<>();
    /**
     * One proxy per pid, replaced on each registration; clearBanner leaves these entries in place.
     */
    protected HashMap<String, AdBannerListenerProxy> bannerListenerProxyList = new HashMap<>();
    //存储key为pid，value为广告对象
    protected HashMap<String, NoxBannerView> bannerViewList = new HashMap<>();

    /**
     * Used only by the createBanner and showBannerABS path.
     */
    protected HashMap<String, PopupWindow> bannerPopupList = new HashMap<>();
    /**
     * Used only by the createFixedBanner, showBannerFixed and showBannerCached path.
     */
    protected HashMap<String, RelativeLayout> bannerParentList = new HashMap<>();

    /**
     * Only key presence matters, because the value stored is always true; see loadBannerAd for
     * when keys are added and removed.
     */
    public Map<String, Boolean> bannerStartMap = new HashMap<>();

    /**
     * Re-registering a pid first tears down its old view, popup and container, so a create call
     * must run again before that pid can be shown. Unlike registerNewBanner, this also starts a
     * fetch at once.
     */
    public void registNewBanner(NoxAdBannerListener banner){
        if (banner == null) {
            return;
        }
        String pid = banner.getBannerID();
        try {
            // Any failure while tearing down stale state is swallowed so that registration still
            // proceeds.
            clearBanner(pid);
        } catch (Exception e) {
        }

        if (bannerList.containsKey(pid)) {
            bannerList.remove(pid);
        }
        bannerList.put(pid, banner);

        if (bannerListenerProxyList.containsKey(pid)) {
            bannerListenerProxyList.remove(pid);
        }
        AdBannerListenerProxy adBannerListenerProxy = new AdBannerListenerProxy(banner);
        bannerListenerProxyList.put(pid, adBannerListenerProxy);

        startBannerLoader(banner);

        PluginUtils.e(TAG, "registNewBanner() :" + banner);

    }

    /**
     * Same registration as registNewBanner, but no fetch is started here; the fetch then comes
     * from loadBannerAd.
     */
    public void registerNewBanner(NoxAdBannerListener banner){

        if (banner == null) {
            return;
        }
        String pid = banner.getBannerID();
        try {
            clearBanner(pid);
        } catch (Exception e) {
        }

        if (bannerList.containsKey(pid)) {
            bannerList.remove(pid);
        }
        bannerList.put(pid, banner);

        if (bannerListenerProxyList.containsKey(pid)) {
            bannerListenerProxyList.remove(pid);
        }
        AdBannerListenerProxy adBannerListenerProxy = new AdBannerListenerProxy(banner);
        bannerListenerProxyList.put(pid, adBannerListenerProxy);

        PluginUtils.e(TAG, "registNewBanner() :" + banner);
    }

    /**
     * Reports success through banner.onAdLoaded either at once or when the SDK cache becomes
     * ready; errors come only from a failed fetch start.
     */
    public void loadBannerAd(final NoxAdBannerListener banner) {
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String pid = banner.getBannerID();
                PluginUtils.e(TAG, "loadBannerAd---pid:" + pid);
                // A cached source is reported as loaded at once, and no wait or fetch is started.
                if (Telnono.getInstance().hasAvailableAdSource(pid)) {
                    PluginUtils.e(TAG, "loadBannerAd---hasAvailable:true");
                    AiadBanner aiBean = new AiadBanner();
                    aiBean.setPlacementId(banner.getBannerID());
                    banner.onAdLoaded(aiBean);
                } else {
                    PluginUtils.e(TAG, "loadBannerAd---hasAvailable:false");
                    // A new wait listener is registered on every call that finds no source, even
                    // when an earlier fetch for this pid is still running.
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            PluginUtils.e(TAG, "loadBannerAd---wait back");
                            AiadBanner aiBean = new AiadBanner();
                            aiBean.setPlacementId(banner.getBannerID());
                            banner.onAdLoaded(aiBean);
                        }
                    });

                    // A pid leaves bannerStartMap only when its fetch fails; hideBanner keeps it.
                    // So this fetch runs once per pid until one fails, and later calls only wait
                    // on the cache.
                    if (!getBannerStartStatus(pid)) {
                        PluginUtils.e(TAG, "loadBannerAd---getBannerStartStatus:false");
                        recordBannerStart(pid);
                        int bannerSize = getAndroidAdSizeFlag(banner);
                        PluginUtils.e(TAG, "loadBannerAd---bannerSize:" + bannerSize);
                        TelnonoAdFetcher.build()
                                .bannerSize(bannerSize)
                                .startBannerFetch(
                                        pid,
                                        new OnAdCacheStartListener() {
                                            @Override
                                            public void startSuccess() {
                                                // No onAdLoaded here: in this path, load is reported
                                                // by waitBack once the cache is ready.
                                                PluginUtils.e(TAG, "loadbannerad onAdLoaded");
                                            }

                                            @Override
                                            public void startFailed(int code, String errorMessage) {
                                                // The next loadBannerAd call for this pid fetches again.
                                                bannerStartMap.remove(pid);
                                                banner.onAdError(code, errorMessage);
                                            }
                                        });

                    }
                }

            }
        });
    }

    /**
     * True from recordBannerStart until a startFailed callback in loadBannerAd removes the pid.
     */
    public boolean getBannerStartStatus(String pid) {
        if (bannerStartMap.containsKey(pid)) {
            return true;
        }

        return false;
    }

    private void recordBannerStart(String pid) {
        bannerStartMap.put(pid, true);
    }

    /**
     * Creates the view and its popup only on the first call for a pid; later calls reuse them and
     * just return the pid. Returns null for a null listener.
     */
    public String createBanner(NoxAdBannerListener banner) {
        if (banner == null) {
            return null;
        }
        String pid = banner.getBannerID();
        NoxBannerView bannerView = bannerViewList.get(pid);
        if (bannerView == null) {
            bannerView = new NoxBannerView(getContext());
            bannerView.setAdSize(getAndroidAdSizeFlag(banner));
            createBannerPopup(banner, bannerView);
            bannerViewList.put(pid, bannerView);
        }
        PluginUtils.e(TAG, "createBanner() :" + banner);
        return pid;
    }

    /**
     * Starts a new fetch on every call without consulting bannerStartMap. On success it reports an
     * AiadBanner with no placement ID set, unlike loadBannerAd.
     */
    public void startBannerLoader(NoxAdBannerListener banner) {
        if (banner == null) {
            return;
        }
        int bannerSize = getAndroidAdSizeFlag(banner);
        String pid = banner.getBannerID();
        TelnonoAdFetcher.build()
                .bannerSize(bannerSize)
                .startBannerFetch(
                        pid,
                        new OnAdCacheStartListener() {
                            @Override
                            public void startSuccess() {
                                PluginUtils.e(TAG, "showBannerABS onAdLoaded");
                                banner.onAdLoaded(new AiadBanner());
                            }

                            @Override
                            public void startFailed(int code, String errorMessage) {
                                banner.onAdError(code, errorMessage);
                            }
                        });
    }

    /**
     * Same as createBanner, but it builds a container for showBannerFixed instead of a popup. The
     * layout createBannerContainer returns is not used here; the show methods look it up again
     * from bannerParentList.
     */
    public String createFixedBanner(NoxAdBannerListener banner) {
        if (banner == null) {
            return null;
        }
        String pid = banner.getBannerID();
        NoxBannerView bannerView = bannerViewList.get(pid);
        if (bannerView == null) {
            bannerView = new NoxBannerView(getContext());
            bannerView.setAdSize(getAndroidAdSizeFlag(banner));
            createBannerContainer(banner, bannerView);
            bannerViewList.put(pid, bannerView);
        }
        PluginUtils.e(TAG, "createBanner() :" + banner);
        return pid;
    }

    private PopupWindow createBannerPopup(NoxAdBannerListener banner, NoxBannerView bannerView) {
        if (banner == null) {
            return null;
        }
        String pid = banner.getBannerID();
        PopupWindow popupWindow = bannerPopupList.get(pid);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getContext());
            // Width -2 means the full screen width in pixels; otherwise the width is the requested
            // dp plus 1. For example, 320 dp at density 2 gives 321*2+0.5 = 642.5, truncated to
            // 642 px.
            int popupWindowWidth = 0;
            if (banner.getSizeWidth() == -2) {
                popupWindowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            } else {
                popupWindowWidth = (int) dip2px(banner.getSizeWidth() + 1.0);
            }
            int popupWindowHeight = 0;
            // Height -1 picks 32.5, 50.5 or 90.5 dp by screen height in dp. For example, 1920 px
            // at density 3 is 640.5, truncated to 640, which is at most 720, so the height is
            // 50.5*3+0.5 = 152 px. Any other height is the requested dp plus 0.5.
            if (banner.getSizeHeight() == -1) {
                int deviceHeight = (int) px2dip(getContext().getResources().getDisplayMetrics().heightPixels);
                //按屏幕高度选择32/50/90的banner高度
                if (deviceHeight <= 400) {
                    popupWindowHeight = (int) dip2px(32.5);
                } else if (deviceHeight <= 720) {
                    popupWindowHeight = (int) dip2px(50.5);
                } else {
                    popupWindowHeight = (int) dip2px(90.5);
                }
            } else {
                popupWindowHeight = (int) dip2px(banner.getSizeHeight() + 0.5);
            }
            popupWindow.setWidth(popupWindowWidth);
            popupWindow.setHeight(popupWindowHeight);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            FrameLayout popupLayout = new FrameLayout(getContext());
            // The banner view fills the popup exactly, at the same pixel size.
            popupLayout.addView(bannerView, new FrameLayout.LayoutParams(popupWindowWidth, popupWindowHeight));
            popupWindow.setContentView(popupLayout);
            bannerPopupList.put(banner.getBannerID(), popupWindow);
        }
        PluginUtils.e(TAG, "createBannerPopup() :" + banner);
        return popupWindow;
    }

    /**
     * Creates one transparent RelativeLayout per pid and does not attach the banner view;
     * showBannerFixed adds the view to it.
     */
    private RelativeLayout createBannerContainer(NoxAdBannerListener banner, NoxBannerView bannerView) {
        if (banner == null) {
            return null;
        }

        RelativeLayout parentlayout = bannerParentList.get(banner.getBannerID());
        if (parentlayout == null) {
            parentlayout = new RelativeLayout(getContext());
            parentlayout.setBackgroundColor(Color.TRANSPARENT);
            bannerParentList.put(banner.getBannerID(), parentlayout);
        }

        return parentlayout;
    }

    /**
     * Maps four exact width/height pairs to flags 1 to 4 and everything else to -1. For example,
     * 300x250 gives 3 and 320x90 gives -1. The pair -2/-1 is the full-width size with screen-based
     * height that createBannerPopup handles.
     */
    private int getAndroidAdSizeFlag(NoxAdBannerListener banner) {
        if (banner == null) {
            return -1;
        }
        int height = banner.getSizeHeight();
        int width = banner.getSizeWidth();

        if (width == 320 && height == 50) {
            return 1;
        }
        if (width == 320 && height == 100) {
            return 2;
        }
        if (width == 300 && height == 250) {
            return 3;
        }
        if (width == -2 && height == -1) {
            return 4;
        }

        return -1;
    }

    /**
     * Adds 0.5 so that the (int) casts at the call sites round to nearest. The double passes
     * through its decimal text into a float.
     */
    private float dip2px(double dpValue) {
        final double scale = getContext().getResources().getDisplayMetrics().density;
        return Float.parseFloat("" + (dpValue * scale + 0.5));
    }

    /**
     * Inverse of dip2px, with the same +0.5 rounding before truncation; used only to measure
     * screen height in dp.
     */
    private float px2dip(double pxValue) {
        final double scale = getContext().getResources().getDisplayMetrics().density;
        return Float.parseFloat("" + (pxValue / scale + 0.5));
    }

    /**
     * Needs a registered listener and a container and view from createFixedBanner; otherwise it
     * returns without doing anything. Offsets are in pixels and become layout margins.
     */
    public void showBannerFixed(final String pid,final int position,final int offsetX,final int offsetY) {
        PluginUtils.e(TAG, "createBannerPopup() :" + pid);
        final NoxAdBannerListener banner = bannerList.get(pid);
        final RelativeLayout bannerParent = bannerParentList.get(pid);
        final NoxBannerView noxBannerView = bannerViewList.get(pid);
        if (banner == null || bannerParent==null || noxBannerView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final FrameLayout contentView = getContext().getWindow().getDecorView().findViewById(android.R.id.content);
                FrameLayout.LayoutParams maxLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                try {
                    // Detaches the container and empties whatever group holds the view, because
                    // Android's addView throws when the child still has a parent. Failures here
                    // are ignored.
                    if (bannerParent!=null){
                        bannerParent.removeAllViews();
                    }
                    if (noxBannerView != null&&noxBannerView.getParent()!=null){
                        ((ViewGroup)noxBannerView.getParent()).removeAllViews();

                    }
                    contentView.removeView(bannerParent);

                } catch (Exception ignored) {
                }
                // The container covers the whole content view, so the rules below place the banner
                // relative to the screen's content area.
                contentView.addView(bannerParent, maxLayoutParams);
                RelativeLayout.LayoutParams rlpParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Top or bottom alignment, with a nonzero offsetY as the margin from that edge. A
                // nonzero offsetX becomes a left margin and replaces horizontal centring. For
                // example, position 2 with offsetX 0 and offsetY 40 puts the banner
                // bottom-centred, 40 px above the bottom.
                if (position == BANNER_POS_TOP_CENTER) {
                    rlpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if (offsetY!=0){
                        rlpParams.topMargin=offsetY;
                    }
                    if (offsetX!=0){
                        rlpParams.leftMargin=offsetX;
                    }else {
                        rlpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }
                if (position == BANNER_POS_BOTTOM_CENTER) {
                    rlpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if (offsetY!=0){
                        rlpParams.bottomMargin=offsetY;
                    }
                    if (offsetX!=0){
                        rlpParams.leftMargin=offsetX;
                    }else {
                        rlpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }
                // Any other position value is drawn top-centred, and both offsets are dropped.
                if (position!=BANNER_POS_BOTTOM_CENTER&&position!=BANNER_POS_TOP_CENTER){
                    rlpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rlpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                bannerParent.removeAllViews();
                bannerParent.addView(noxBannerView, rlpParams);
                PluginUtils.e(TAG, "start banner load");

                OnBannerShowListener showListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerABS onAdImpression");
                        banner.onAdImpression();
                    }

                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerABS onAdClick");
                        banner.onAdClick();
                    }

                    @Override
                    public void onBannerError(int code, String errorMessage) {
                        PluginUtils.e(TAG, "showBannerABS onAdError errorCode:" + code + "---errorMessage:" + errorMessage);
                        banner.onAdError(code, errorMessage);
                    }
                };
                // Shows at once if the SDK has a cached source; otherwise it waits for the cache.
                if (Telnono.getInstance().hasAvailableAdSource(pid)) {
                    noxBannerView.show(pid, showListener);
                } else {
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            // A banner hidden while waiting is not shown, as in showBannerABS.
                            if (bannerViewList.containsKey(pid)){
                                noxBannerView.show(pid, showListener);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Same layout as showBannerFixed, but it does not check hasAvailableAdSource or wait for the
     * cache.
     */
    public void showBannerCached(final String pid,final int position,final int offsetX,final int offsetY) {
        PluginUtils.e(TAG, "showBannerCached() :" + pid);
        final NoxAdBannerListener banner = bannerList.get(pid);
        final RelativeLayout bannerParent = bannerParentList.get(pid);
        final NoxBannerView noxBannerView = bannerViewList.get(pid);
        if (banner == null || bannerParent==null || noxBannerView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final FrameLayout contentView = getContext().getWindow().getDecorView().findViewById(android.R.id.content);

                FrameLayout.LayoutParams maxLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                try {
                    if (bannerParent!=null){
                        bannerParent.removeAllViews();
                    }
                    if (noxBannerView != null&&noxBannerView.getParent()!=null){
                        ((ViewGroup)noxBannerView.getParent()).removeAllViews();

                    }
                    contentView.removeView(bannerParent);

                } catch (Exception ignored) {
                }
                contentView.addView(bannerParent, maxLayoutParams);
                RelativeLayout.LayoutParams rlpParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (position == BANNER_POS_TOP_CENTER) {
                    rlpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if (offsetY!=0){
                        rlpParams.topMargin=offsetY;
                    }
                    if (offsetX!=0){
                        rlpParams.leftMargin=offsetX;
                    }else {
                        rlpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }
                if (position == BANNER_POS_BOTTOM_CENTER) {
                    rlpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    if (offsetY!=0){
                        rlpParams.bottomMargin=offsetY;
                    }
                    if (offsetX!=0){
                        rlpParams.leftMargin=offsetX;
                    }else {
                        rlpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }
                if (position!=BANNER_POS_BOTTOM_CENTER&&position!=BANNER_POS_TOP_CENTER){
                    rlpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rlpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                bannerParent.removeAllViews();
                bannerParent.addView(noxBannerView, rlpParams);
                PluginUtils.e(TAG, "start banner load");

                OnBannerShowListener showListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerCached onAdImpression");
                        banner.onAdImpression();
                    }

                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerCached onAdClick");
                        banner.onAdClick();
                    }

                    @Override
                    public void onBannerError(int code, String errorMessage) {
                        PluginUtils.e(TAG, "showBannerCached onAdError errorCode:" + code + "---errorMessage:" + errorMessage);
                        banner.onAdError(code, errorMessage);
                    }
                };
                // Called directly, so any failure to show comes back only through onBannerError.
                noxBannerView.show(pid, showListener);
            }
        });
    }

    /**
     * Runs the SDK check on the UI thread and blocks until it finishes. If it is called from the
     * UI thread itself, runOnUiThread runs the task inline, so get() returns without waiting. Any
     * exception yields false.
     */
    public boolean isBannerAvailable(final String placementId){
        FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Telnono.getInstance().hasAvailableAdSource(placementId);
            }
        });
        try {
            TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(futureTask);
            return futureTask.get();
        } catch (ExecutionException e) {
            PluginUtils.e("Error", "isBannerAvailable Call has thrown an exception" +e.getCause());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the popup with its top-left corner at x,y in pixels within the decor view's root; it
     * needs a registered listener and a popup and view from createBanner.
     */
    public void showBannerABS(final String pid, final int x, final int y) {
        PluginUtils.e(TAG, "createBannerPopup() :" + pid);
        final NoxAdBannerListener banner = bannerList.get(pid);
        final PopupWindow bannerPopup = bannerPopupList.get(pid);
        final NoxBannerView noxBannerView = bannerViewList.get(pid);
        if (banner == null || bannerPopup == null || noxBannerView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View rootView = getContext().getWindow().getDecorView().getRootView();
                // Dismissing first makes a repeated call move an already visible popup to the new
                // x,y instead of ignoring it.
                bannerPopup.dismiss();
                if (!bannerPopup.isShowing()) {
                    bannerPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, x, y);
                }
                PluginUtils.e(TAG, "start banner load");

                OnBannerShowListener showListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        PluginUtils.e(TAG, "showBannerABS onAdImpression");
                        banner.onAdImpression();
                    }

                    @Override
                    public void onBannerClick() {
                        PluginUtils.e(TAG, "showBannerABS onAdClick");
                        banner.onAdClick();
                    }

                    @Override
                    public void onBannerError(int code, String errorMessage) {
                        PluginUtils.e(TAG, "showBannerABS onAdError errorCode:" + code + "---errorMessage:" + errorMessage);
                        banner.onAdError(code, errorMessage);
                    }
                };
                if (Telnono.getInstance().hasAvailableAdSource(pid)) {
                    noxBannerView.show(pid, showListener);
                } else {
                    Telnono.getInstance().waitAdCacheForSuccess(pid, new OnWaitListener() {
                        @Override
                        public void waitBack(String placementId) {
                            if (bannerViewList.containsKey(pid)){
                                noxBannerView.show(pid, showListener);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Posted to the UI thread because clearBanner touches views. It drops the listener too, so a
     * hidden pid needs registration and a create call again before any show method will display
     * it.
     */
    public void hideBanner(final String pid) {
        if (getContext() == null) {
            return;
        }
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearBanner(pid);
            }
        });
    }

    /**
     * Tears down all display state for pid: empties the container, dismisses the popup, drops the
     * listener, container and popup, and destroys the view. bannerListenerProxyList and
     * bannerStartMap are left as they are. The emptied container is detached from the content
     * view.
     */
    private void clearBanner(String pid) {
        RelativeLayout parent = bannerParentList.get(pid);
        if (parent != null) {
            parent.removeAllViews();
            if (parent.getParent() != null) {
                ((ViewGroup) parent.getParent()).removeView(parent);
            }
        }

        PopupWindow bannerPopup = bannerPopupList.get(pid);
        if (bannerPopup != null && bannerPopup.isShowing()) {
            bannerPopup.dismiss();
        }

        if (bannerList.containsKey(pid)) {
            bannerList.remove(pid);
        }

        if (bannerParentList.containsKey(pid)) {
            bannerParentList.remove(pid);
        }

        if (bannerPopupList.containsKey(pid)) {
            bannerPopupList.remove(pid);
        }

        if (bannerViewList.containsKey(pid)) {
            // The view is destroyed before its entry is removed, so pending waitBack callbacks
            // that check bannerViewList skip showing it.
            bannerViewList.get(pid).destroyAd();
            bannerViewList.remove(pid);
        }
    }

    private Activity getContext() {
        // Looked up on each call, so without setContext it follows whichever activity the plugin
        // currently reports.
        return activity == null ? TelnonoSDKUnityPlugin.getCurrentActivity() : activity;
    }

    public void setContext(Activity act) {
        this.activity = act;
    }
}
