/*
 * Persists per-reminder notify times and the serialized reminder map in one private preferences
 * file. Each time is stored as two int keys built from the id and a suffix. getNotifyHour and
 * getNotifyMinute read them back, preferring a repeating reminder's own time and reporting
 * INVALID_TIME when nothing applies. setMap and getReminderMap turn the reminder map into a JSON
 * string and back.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrilor.app.lib.reminder.NoxReminder;
import com.ralrilor.app.lib.reminder.model.Reminder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtils {

    private static final String NOTIFICATION_SHARED_PREFERENCES = "notification_shared_preferences";

    private static final String HOUR_SUFFIX = "hour_suffix";
    private static final String MINUTE_SUFFIX = "minute_suffix";
    /**
     * Sentinel for a missing or cleared hour or minute; the readers return it and callers compare
     * against it.
     */
    public static final int INVALID_TIME = -1;


    public static SharedPreferences getSharedPreference() {
        return AppUtils.getApp().getSharedPreferences(NOTIFICATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void putNotifyTime(int notifyId, Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Keys join the id and suffix with no separator, e.g. id 7 writes "7hour_suffix" and
        // "7minute_suffix". The two writes are separate asynchronous commits.
        getSharedPreference().edit().putInt(notifyId + HOUR_SUFFIX, hour).apply();
        getSharedPreference().edit().putInt(notifyId + MINUTE_SUFFIX, minute).apply();
    }

    public static void putNotifyTime(int notifyId, long notifyTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(notifyTime);
        putNotifyTime(notifyId, calendar);
    }

    /**
     * Stores the clock time afterMinute minutes from now, e.g. 23:50 plus 20 stores hour 0 and
     * minute 10.
     */
    public static void putNotifyTime(int notifyId, int afterMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, afterMinute);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        getSharedPreference().edit().putInt(notifyId + HOUR_SUFFIX, hour).apply();
        getSharedPreference().edit().putInt(notifyId + MINUTE_SUFFIX, minute).apply();
    }

    /**
     * The array is added to the current time as an offset, not set as a clock time; at 09:15, {1,
     * 30} stores hour 10 and minute 45.
     */
    public static void putNotifyTime(int notifyId, int[] time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, time[0]);
        calendar.add(Calendar.MINUTE, time[1]);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        getSharedPreference().edit().putInt(notifyId + HOUR_SUFFIX, hour).apply();
        getSharedPreference().edit().putInt(notifyId + MINUTE_SUFFIX, minute).apply();
    }

    public static int getNotifyHour(int notifyId) {
        Reminder reminder = NoxReminder.getInstance().getReminderMap().get(notifyId);
        if (reminder == null) {
            return INVALID_TIME;
        }
        // A repeating reminder that has its own time never reads the stored keys.
        if (reminder.isRepeat() && reminder.hasReminderTime()) {
            return reminder.getTime()[0];
        }
        return getSharedPreference().getInt(notifyId + HOUR_SUFFIX, INVALID_TIME);
    }

    public static int getNotifyMinute(int notifyId) {
        Reminder reminder = NoxReminder.getInstance().getReminderMap().get(notifyId);
        if (reminder == null) {
            return INVALID_TIME;
        }
        if (reminder.isRepeat() && reminder.hasReminderTime()) {
            return reminder.getTime()[1];
        }
        return getSharedPreference().getInt(notifyId + MINUTE_SUFFIX, INVALID_TIME);
    }

    public static void clearNotifyTime(int notifyId) {
        Reminder reminder = NoxReminder.getInstance().getReminderMap().get(notifyId);
        // Unknown ids and repeating reminders are left untouched. For the rest INVALID_TIME is
        // written, rather than the keys being removed.
        if (reminder == null || reminder.isRepeat()) {
            return;
        }
        getSharedPreference().edit().putInt(notifyId + HOUR_SUFFIX, INVALID_TIME).apply();
        getSharedPreference().edit().putInt(notifyId + MINUTE_SUFFIX, INVALID_TIME).apply();
    }

    public static void clear() {
        // Removes every key in the file, including any map saved by setMap.
        getSharedPreference().edit().clear().apply();
    }

    /**
     * All reminders go into one JSON object keyed by notify id as text, wrapped in a one-element
     * array. Each value is the reminder's JSON as a string, so it is stored as nested text. Map
     * keys are ignored, so two entries with the same notify id keep only the later one. An entry
     * that fails to serialize is logged and skipped.
     */
    public static void setMap(String keyName, Map<Integer, Reminder> map) {
        JSONArray jsonArray = new JSONArray();
        Iterator<Map.Entry<Integer, Reminder>> iterator = map.entrySet().iterator();
        JSONObject jsonObject = new JSONObject();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Reminder> entry = iterator.next();
            try {
                String value = Reminder.toJsonString(entry.getValue());
                jsonObject.put(String.valueOf(entry.getValue().getNotifyId()), value);
            } catch (JSONException exception) {
                LogUtils.e(exception.toString());
            }
        }
        jsonArray.put(jsonObject);
        getSharedPreference().edit().putString(keyName, jsonArray.toString()).apply();
    }

    /**
     * A missing key reads as an empty string, which JSONArray rejects, so the result is an empty
     * map. Any JSONException stops reading and returns the reminders collected so far. Reminders
     * are keyed by their own notify id.
     */
    public static Map<Integer, Reminder> getReminderMap(String keyName) {
        Map<Integer, Reminder> dataMap = new HashMap<>();
        String spData = getSharedPreference().getString(keyName, "");
        try {
            JSONArray jsonArray = new JSONArray(spData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray nameArray = jsonObject.names();
                // An object with no entries has no names.
                if (null == nameArray) {
                    continue;
                }
                for (int j = 0; j < nameArray.length(); j++) {
                    String key = nameArray.getString(j);
                    String value = jsonObject.getString(key);
                    JSONObject itemObject = new JSONObject(value);
                    Reminder reminder = Reminder.parse(itemObject);
                    dataMap.put(reminder.getNotifyId(), reminder);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataMap;
    }
}
