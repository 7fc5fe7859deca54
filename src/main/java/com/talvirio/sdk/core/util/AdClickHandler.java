/*
 * The four public entry points differ only in the context string they log. Each one funnels into
 * open, which builds an ACTION_VIEW intent from the URL and starts it. The work runs inline when
 * already on the main thread and is otherwise posted to a main-looper Handler, so the listener is
 * always called on the main thread. The listener hears exactly one of openSuccess or openFailed
 * per call, with one of the three error codes. A null listener is allowed.
 */
package com.talvirio.sdk.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.log.AdLogger;

/**
 * Opens an ad click (deep link, landing page or store URL) with an ACTION_VIEW intent on the main
 * thread and tells the listener whether an app took it. The timeout callers pass is in seconds;
 * starting an activity does not wait, so it is only logged.
 */
public class AdClickHandler {
    /**
     * Null or empty URL, checked before any intent is built.
     */
    public static final int ERROR_EMPTY_URL = 1;
    public static final int ERROR_NO_APP = 2;
    /**
     * Any other exception while building or starting the intent; the message is the exception's
     * text.
     */
    public static final int ERROR_OPEN = 3;

    /**
     * Bound to the main looper, so a task posted from any thread runs there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdClickHandler() {
    }

    public static void openAdClick(Context context, OnAdClickOpenListener listener, int timeout, String url) {
        // The timeout only reaches the log text; nothing waits on it.
        open(context, listener, "click timeout:" + timeout, url);
    }

    public static void openAdClick(Context context, String requestId, String placementId, boolean isOffline,
                                   OnAdClickOpenListener listener, int timeout, String url) {
        open(context, listener, "click rid:" + requestId + ",pid:" + placementId + ",offline:" + isOffline
                + ",timeout:" + timeout, url);
    }

    public static void openStoreUrl(Context context, boolean isReward, String cacheKey, String placementId, String url,
                                    OnAdClickOpenListener listener) {
        open(context, listener, "store reward:" + isReward + ",key:" + cacheKey + ",pid:" + placementId, url);
    }

    public static void handleClick(Context context, String placementId, String cacheKey, boolean isReward,
                                   OnAdClickOpenListener listener, int timeout, String url) {
        open(context, listener, "web click reward:" + isReward + ",key:" + cacheKey + ",pid:" + placementId
                + ",timeout:" + timeout, url);
    }

    private static void open(final Context context, final OnAdClickOpenListener listener, final String what,
                             final String url) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AdLogger.debug("AdClickHandler open " + what + ",url:" + url);
                if (TextUtils.isEmpty(url)) {
                    failed(listener, ERROR_EMPTY_URL, "empty url");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A non-Activity context cannot start an activity without
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    failed(listener, ERROR_NO_APP, "no app for " + url);
                    return;
                } catch (Exception e) {
                    failed(listener, ERROR_OPEN, String.valueOf(e));
                    return;
                }
                // Success means only that startActivity returned; what the opened app then does is
                // not observed.
                if (listener != null) {
                    listener.openSuccess();
                }
            }
        };
        // On the main thread the listener has already been called when the public method returns;
        // from other threads it is called later, once the main looper runs the task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    private static void failed(OnAdClickOpenListener listener, int code, String message) {
        AdLogger.debug("AdClickHandler open failed code:" + code + ",message:" + message);
        if (listener != null) {
            listener.openFailed(code, message);
        }
    }
}
