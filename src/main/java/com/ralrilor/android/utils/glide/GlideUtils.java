/*
 * Wraps a Glide image load in a small builder: with keeps the context weakly and returns a new
 * instance, load and apply record the URL and request options, and an into call runs the load.
 * Before handing off to Glide, each into call checks that it is on the main thread, that the
 * context is still reachable and, for an Activity, that it is not destroyed (or finishing, below
 * API 17). On a failed check it logs and returns without loading. Exceptions thrown while loading
 * are caught and logged, so callers only ever get the builder back.
 */
package com.ralrilor.android.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.lang.ref.WeakReference;

/**
 * glide enhance
 */
public class GlideUtils {

    private static final String TAG = "GlideUtils";
    /**
     * Holds the most recent instance made by with; each with call overwrites it.
     */
    private static GlideUtils glideUtils;
    /**
     * Weak so a pending builder does not keep an Activity alive; once the referent is collected,
     * into logs and skips the load.
     */
    WeakReference<Context> weakContext = null;
    String url = null;
    RequestOptions requestOptions = null;

    public GlideUtils(Context context) {
        weakContext = new WeakReference<>(context);
    }

    /**
     * Creates a new builder on every call and only then checks the thread, throwing a
     * RuntimeException off the main thread after the static field is already assigned.
     */
    public static GlideUtils with(Context context) {
        glideUtils = new GlideUtils(context);

        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("You can only call this method on main thread!");

        return glideUtils;
    }

    public GlideUtils load(String url) {
        this.url = url;
        return this;
    }

    public GlideUtils apply(RequestOptions params) {
        this.requestOptions = params;
        return this;
    }

    /**
     * Returns this on every path, so a failed check or a caught exception shows up only in the
     * log.
     */
    public GlideUtils into(ImageView target) {

        try {
            if (Util.isOnMainThread()) {
                if (null != weakContext && null != weakContext.get()) {

                    if (weakContext.get() instanceof Activity) {
                        // Activity.isDestroyed exists only from API 17, so older devices fall back
                        // to isFinishing, which is already true while the activity is closing but
                        // not yet destroyed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (((Activity) weakContext.get()).isDestroyed()) {
                                Log.e(TAG, "You cannot start a load for a destroyed activity.");
                                return this;
                            }
                        } else {
                            if (((Activity) weakContext.get()).isFinishing()) {
                                Log.e(TAG, "You cannot start a load for a destroyed activity.");
                                return this;
                            }
                        }
                    }


                    // Without options the request uses Glide's defaults; url is whatever load last
                    // stored, or null if load was never called.
                    if (null == requestOptions) {
                        Glide.with(weakContext.get()).load(url).into(target);
                    } else {
                        Glide.with(weakContext.get()).load(url).apply(requestOptions).into(target);
                    }
                } else {
                    Log.e(TAG, "For Glide, Context must not be null!");
                }


            } else {
                Log.e(TAG, "You can not call Glide.with(Context) on background thread");

            }
        } catch (Exception e) {
            // Any exception from building or starting the request ends here; the message names a
            // likely cause and the exception itself is not logged.
            Log.e(TAG, "Glide Error maybe is \"You cannot start a load for a destroyed activity.\"");

        }
        return this;
    }

    /**
     * 1.better use [into(imageView: ImageView)]
     * 2.before using ,you must know how to manager glide lifecycle
     */
    @Deprecated
    public GlideUtils into(Target target) {
        // Same checks as the ImageView overload, plus an explicit null check on the target.
        try {
            if (Util.isOnMainThread()) {
                if (null != weakContext && null != weakContext.get()) {
                    if (weakContext.get() instanceof Activity) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (((Activity) weakContext.get()).isDestroyed()) {
                                Log.e(TAG, "You cannot start a load for a destroyed activity.");
                                return this;
                            }
                        } else {
                            if (((Activity) weakContext.get()).isFinishing()) {
                                Log.e(TAG, "You cannot start a load for a destroyed activity.");
                                return this;
                            }
                        }
                    }

                    // Checked only after the thread, context and activity checks have passed, so
                    // those failures log first.
                    if (null == target) {
                        Log.e(TAG, "Your target params cannot be null");
                        return this;
                    }

                    if (null == requestOptions) {
                        Glide.with(weakContext.get()).load(url).into(target);
                    } else {
                        Glide.with(weakContext.get()).load(url).apply(requestOptions).into(target);
                    }
                } else {
                    Log.e(TAG, "For Glide, Context must not be null!");
                }

            } else {
                Log.e(TAG, "You can not call Glide.with(Context) on background thread");

            }
        } catch (Exception e) {
            Log.e(TAG, "Glide Error maybe is \"You cannot start a load for a destroyed activity.\"");

        }
        return this;
    }

}
