package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.util.AttributeSet;

import com.talvirio.sdk.ads.web.BaseWebView;

/**
 * The web view the ad screens' layouts inflate; the screen sets its client and settings.
 */
public class OfflineAdWebView extends BaseWebView {

    public OfflineAdWebView(Context context) {
        super(context);
    }

    public OfflineAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
