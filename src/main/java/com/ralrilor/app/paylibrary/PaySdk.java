package com.ralrilor.app.paylibrary;

/**
 * The pay library's two app settings: the sandbox config host and encrypted request params.
 * Both are off until the app turns them on.
 */
public class PaySdk {
    private static boolean sandbox = false;
    private static boolean needEncrypt = false;

    public static boolean isSandbox() {
        return sandbox;
    }

    public static void setSandbox(boolean isSandbox) {
        sandbox = isSandbox;
    }

    public static boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public static void setNeedEncrypt(boolean isNeedEncrypt) {
        needEncrypt = isNeedEncrypt;
    }
}
