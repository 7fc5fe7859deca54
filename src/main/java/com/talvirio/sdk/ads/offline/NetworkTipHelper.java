/*
 * Builds a non-cancelable tip dialog with OfflineTipDialog.TipDialogBuilder, shows it and returns
 * the shown dialog. Each button first dismisses through the same builder. Connect then launches
 * the system wireless settings before notifying the listener, while continue only notifies it. A
 * null listener is allowed: the buttons still dismiss, and connect still opens the settings.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.talvirio.sdk.R;
import com.talvirio.sdk.log.AdLogger;

/**
 * Tells an offline user that the ad needs the network: connect opens the network settings,
 * continue just closes the tip. Each button then calls its listener method.
 */
public class NetworkTipHelper {

    /**
     * Either method runs from a button's click handler on the UI thread, after
     * builder.dismissDialog has been called.
     */
    public interface NetworkTipListener {
        void onConnectClick();

        void onContinueClick();
    }

    private NetworkTipHelper() {
    }

    public static OfflineTipDialog show(final Context context, final NetworkTipListener listener) {
        // Final so that both click handlers can reach it and dismiss the dialog that
        // builder.show() creates further down.
        final OfflineTipDialog.TipDialogBuilder builder = new OfflineTipDialog.TipDialogBuilder(context);
        builder.setContent(context.getString(R.string.offline_network_tip))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.offline_network_connect), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal comes first, so the tip is gone whatever the settings launch
                        // or the listener then does.
                        builder.dismissDialog();
                        openNetworkSettings(context);
                        if (listener != null) {
                            listener.onConnectClick();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.offline_network_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismissDialog();
                        if (listener != null) {
                            listener.onContinueClick();
                        }
                    }
                });
        return builder.show();
    }

    private static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // A non-Activity context, such as the application, cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK; Android throws instead.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLogger.log("NetworkTipHelper no network settings screen:" + e);
        }
    }
}
