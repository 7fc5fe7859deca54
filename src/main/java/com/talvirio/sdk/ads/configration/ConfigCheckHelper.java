package com.talvirio.sdk.ads.configration;

/**
 * Tells whether an optional library is in the app, without logging or throwing.
 */
public class ConfigCheckHelper {

    private ConfigCheckHelper() {
    }

    public static boolean slienceCheckIfPackageClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
