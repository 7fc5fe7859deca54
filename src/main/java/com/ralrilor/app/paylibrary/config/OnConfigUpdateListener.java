/*
 * Reports a config update's result: success, or failure with a code and message.
 */
package com.ralrilor.app.paylibrary.config;

public interface OnConfigUpdateListener {
    void onSuccess();

    void onFailed(int code, String message);
}
