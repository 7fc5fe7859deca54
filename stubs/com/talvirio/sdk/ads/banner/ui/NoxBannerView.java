package com.talvirio.sdk.ads.banner.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

/**
 * Stand-in for the ad network SDK's banner view (the ad network is not here). show takes one ad
 * from the placement's cache and shows it as a plain placeholder of the view's ad size: a solid
 * blue box with the word "Ad". The impression is reported once the ad is on a window, a tap on it
 * as a click; an empty cache or an unknown size is reported as an error.
 */
public class NoxBannerView extends FrameLayout {
    public static final int ERROR_NO_FILL = 1001;
    public static final int ERROR_AD_SIZE = 1002;
    private static final int AD_COLOR = 0xFF1565C0;

    private int adSize = -1;
    private OnBannerShowListener showListener;
    private boolean impressionPending;

    public NoxBannerView(Context context) {
        super(context);
    }

    /**
     * 1 = 320x50 dp, 2 = 320x100 dp, 3 = 300x250 dp, 4 = screen width by 32, 50 or 90 dp after
     * the screen height.
     */
    public void setAdSize(int sizeFlag) {
        adSize = sizeFlag;
    }

    public void show(String placementId, final OnBannerShowListener listener) {
        int[] size = adSizePixels();
        if (size == null) {
            listener.onBannerError(ERROR_AD_SIZE, "unsupported banner size " + adSize);
            return;
        }
        if (!Telnono.getInstance().takeAd(placementId)) {
            listener.onBannerError(ERROR_NO_FILL, "no ad cached for " + placementId);
            return;
        }
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(AD_COLOR);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerClick();
            }
        });
        addView(ad, new LayoutParams(size[0], size[1]));
        showListener = listener;
        impressionPending = true;
        if (isAttachedToWindow()) {
            reportImpression();
        }
    }

    public void destroyAd() {
        removeAllViews();
        showListener = null;
        impressionPending = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (impressionPending && showListener != null) {
            impressionPending = false;
            showListener.onBannerImpression();
        }
    }

    private int[] adSizePixels() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        switch (adSize) {
            case 1:
                return new int[]{dp(metrics, 320), dp(metrics, 50)};
            case 2:
                return new int[]{dp(metrics, 320), dp(metrics, 100)};
            case 3:
                return new int[]{dp(metrics, 300), dp(metrics, 250)};
            case 4:
                int screenHeightDp = (int) (metrics.heightPixels / metrics.density);
                int height = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
                return new int[]{metrics.widthPixels, dp(metrics, height)};
            default:
                return null;
        }
    }

    private static int dp(DisplayMetrics metrics, int dp) {
        return Math.round(dp * metrics.density);
    }
}
