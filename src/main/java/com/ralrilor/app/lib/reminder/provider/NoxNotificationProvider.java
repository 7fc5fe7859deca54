/*
 * Uses a content provider only as a startup hook: Android creates providers while the app process
 * starts, so onCreate runs early. It hands the context to AppUtils and sets up KeepWorkHelper with
 * WorkService and two 10-minute values. The query, insert, update, delete and getType methods
 * store nothing and return 0 or null.
 */
package com.ralrilor.app.lib.reminder.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralrilor.app.common.keeplive.KeepWorkHelper;
import com.ralrilor.app.lib.reminder.service.WorkService;
import com.ralrilor.app.lib.reminder.utils.AppUtils;

public class NoxNotificationProvider extends ContentProvider {
    public NoxNotificationProvider() {
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        AppUtils.init(getContext());
        // 10 * 60 * 1000 = 600,000 ms, that is 10 minutes, for both arguments.
        KeepWorkHelper.getInstance().init(WorkService.class, 10 * 60 * 1000, 10 * 60 * 1000);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
