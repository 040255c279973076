// Stand-in for Amazon APS, which no registry serves here: an ad service, not rebuilt.
package com.amazon.device.ads;

import android.content.Context;

/**
 * It keeps the app id and the logging switch it is handed.
 */
public class AdRegistration {
    public static String appId;
    public static boolean loggingEnabled;

    public static AdRegistration getInstance(String appId, Context context) {
        AdRegistration.appId = appId;
        return new AdRegistration();
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }
}
