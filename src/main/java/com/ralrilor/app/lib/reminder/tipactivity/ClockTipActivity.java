/*
 * Fills the shared tip layout with the reminder found by mNotifyId in NoxReminder's map: its icon,
 * title, content and button text.
 */
package com.ralrilor.app.lib.reminder.tipactivity;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilor.app.lib.reminder.NoxReminder;
import com.ralrilor.app.lib.reminder.model.Reminder;
import com.ralrilor.cattimeandroid.R;

import java.util.Map;

public class ClockTipActivity extends CommonTipActivity {
    @Override
    public void initData() {
        Map<Integer, Reminder> reminderMap = NoxReminder.getInstance().getReminderMap();
        Reminder reminder = reminderMap.get(mNotifyId);
        // With no reminder for the id, such as -1 when the extra was missing, the views keep their
        // layout defaults.
        if (reminder != null) {
            ((ImageView) findViewById(R.id.iv_big_icon)).setImageResource(reminder.getIcon());
            ((TextView) findViewById(R.id.tv_title)).setText(reminder.getTitle());
            ((TextView) findViewById(R.id.tv_desc)).setText(reminder.getContent());
            ((TextView) findViewById(R.id.tv_join)).setText(reminder.getButtonText());
        }
    }
}
