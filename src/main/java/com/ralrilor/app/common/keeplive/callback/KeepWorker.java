package com.ralrilor.app.common.keeplive.callback;

/**
 * A job that the keep-alive loop runs on every tick.
 */
public interface KeepWorker {
    void onWork();
}
