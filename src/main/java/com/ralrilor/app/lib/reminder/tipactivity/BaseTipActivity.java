/*
 * Base for tip popups shown as a small window instead of a full screen. onCreate sizes the window,
 * places it by the subclass's gravity and sets the subclass's layout. It then calls initVariable,
 * initListener and initData in that order. The activity finishes itself when the home key is
 * reported through the close-system-dialogs broadcast, and it closes with no exit animation.
 */
package com.ralrilor.app.lib.reminder.tipactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralrilor.app.lib.reminder.utils.BarUtils;
import com.ralrilor.app.lib.reminder.utils.ScreenUtils;

public abstract class BaseTipActivity extends Activity {
    private HomeKeyReceiver homeKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // The status bar color is set before super.onCreate, as the first change to the window.
        window.setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 90% of screen width, e.g. 1080 px gives 972 px; the height is 200 dp plus the status bar
        // height.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.9f);
        lp.height = (int) ScreenUtils.dp2px(200) + BarUtils.getStatusBarHeight();
        lp.gravity = gravity();
        window.setAttributes(lp);
        setContentView(rootView());

        registerReceiver();

        // Subclasses rely on this order: CommonTipActivity reads mNotifyId in initVariable, and
        // ClockTipActivity uses it in initData.
        initVariable();
        initListener();
        initData();
    }

    public abstract int gravity();

    public abstract int rootView();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate and unregistered here, which keeps the pair
        // balanced for the activity's lifetime.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }


    protected abstract void initVariable();

    public abstract void initListener();

    public abstract void initData();

    private void registerReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        //进行注册
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    // Only the "homekey" reason closes the tip; other reasons for closing system
                    // dialogs leave it open.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        // 表示按了home键,程序到了后台
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition, so the popup vanishes at
        // once.
        overridePendingTransition(0, 0);
    }
}
