/*
 * Holds the data for one reminder and converts it to and from JSON. That data is its notification
 * id, the texts and icon shown in the tip, whether it repeats, and a time pair. toJsonString and
 * parse use the same keys, so a string written by one can be read back by the other. time starts
 * as {-1, -1}, which hasReminderTime treats as no time set.
 */
package com.ralrilor.app.lib.reminder.model;

import com.ralrilor.app.lib.reminder.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reminder {
    private int notifyId;
    private String title;
    private String content;
    private String buttonText;
    private int icon;
    private boolean isRepeat;
    /**
     * Default {-1, -1} marks "no time"; constructors that take no time keep it.
     */
    private int[] time = new int[]{-1, -1};

    public Reminder() {
    }

    public Reminder(int notifyId, String title, String content, String buttonText, int icon) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        this.icon = icon;
    }

    public Reminder(int notifyId, String title, String content, String buttonText, int icon, boolean isRepeat) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        this.icon = icon;
        this.isRepeat = isRepeat;
    }

    public Reminder(int notifyId, String title, String content, String buttonText, int icon, boolean isRepeat, int[] time) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        this.icon = icon;
        this.isRepeat = isRepeat;
        // The caller's array is stored by reference, so later writes to that array show up in this
        // reminder.
        this.time = time;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public int[] getTime() {
        // Returns the internal array itself, so writes by the caller change this reminder.
        return time;
    }

    public void setTime(int[] time) {
        this.time = time;
    }

    public boolean hasReminderTime() {
        // Needs exactly two elements and a first element other than -1; the second is not checked,
        // so {8, -1} counts as set while {-1, 30} does not.
        return time != null && time.length == 2 && time[0] != -1;
    }

    /**
     * Writes every field under the key that parse reads; on any exception it logs and returns "",
     * so callers must handle an empty string.
     */
    public static String toJsonString(Reminder reminder) {
        try {
            JSONObject reminderJson = new JSONObject();
            reminderJson.put("notifyId", reminder.notifyId);
            reminderJson.put("title", reminder.title);
            reminderJson.put("content", reminder.content);
            reminderJson.put("buttonText", reminder.buttonText);
            reminderJson.put("icon", reminder.icon);
            reminderJson.put("isRepeat", reminder.isRepeat);
            reminderJson.put("time", new JSONArray(reminder.time));
            return reminderJson.toString();
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return "";
        }

    }

    /**
     * A null argument yields a default reminder with id 0, null strings, repeat false and time
     * {-1, -1}.
     */
    public static Reminder parse(JSONObject reminderJson) {
        Reminder reminder = new Reminder();
        if (reminderJson == null) {
            return reminder;
        }
        // The opt getters never throw: a missing number becomes 0, a missing string "", and a
        // missing boolean false.
        reminder.notifyId = reminderJson.optInt("notifyId");
        reminder.title = reminderJson.optString("title");
        reminder.content = reminderJson.optString("content");
        reminder.buttonText = reminderJson.optString("buttonText");
        reminder.icon = reminderJson.optInt("icon");
        reminder.isRepeat = reminderJson.optBoolean("isRepeat");
        try {
            JSONArray jsonArray = reminderJson.optJSONArray("time");
            // A missing or empty array keeps the default {-1, -1}; any other length is copied as
            // is, so a three-element array is stored but hasReminderTime rejects it.
            if (jsonArray != null && jsonArray.length() > 0) {
                reminder.time = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    reminder.time[i] = jsonArray.getInt(i);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        return reminder;
    }
}
