/*
 * Provides the shared tip layout, top placement, reading of the id, and the click handling, and
 * leaves initData to subclasses. The close icon just finishes. The join button builds the app's
 * launch intent, sets its data from ClockTipArgsProvider for this id, adds mArgs when present,
 * starts it and finishes the tip.
 */
package com.ralrilor.app.lib.reminder.tipactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilor.app.lib.reminder.utils.ClockTipArgsProvider;
import com.ralrilor.app.lib.reminder.utils.LaunchUtils;
import com.ralrilor.cattimeandroid.R;

public abstract class CommonTipActivity extends BaseTipActivity {
    public static final String NOTIFY_ID = "notify_id";
    protected Bundle mArgs;

    protected int mNotifyId;

    @Override
    public int rootView() {
        return R.layout.activity_reminder_tip;
    }

    @Override
    protected void initVariable() {
        // Defaults to -1 when the extra is missing; the lookups keyed by this id then find
        // nothing.
        mNotifyId = getIntent().getIntExtra(NOTIFY_ID, -1);
    }

    @Override
    public void initListener() {
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener((v) -> finish());
        ((TextView) findViewById(R.id.tv_join)).setOnClickListener((v -> {
            Intent intent = LaunchUtils.getLaunchIntent();
            // The data URI comes from the id, so the launched screen can tell which reminder led
            // to it.
            intent.setData(ClockTipArgsProvider.getArgsByNotifyId(mNotifyId));
            Bundle bundle = getArgs();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
            // Finishing after startActivity keeps the popup from staying on screen behind the
            // launched app.
            finish();
        }));
    }

    private Bundle getArgs() {
        return mArgs;
    }

    @Override
    public abstract void initData();

    @Override
    public int gravity() {
        // Gravity.TOP places the popup at the top of the screen.
        return Gravity.TOP;
    }
}
