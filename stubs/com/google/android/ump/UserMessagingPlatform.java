// Stand-in for Google UMP, which no registry serves here: a consent service, not rebuilt.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * One ConsentInformation per process; each form is dismissed at once with no error.
 */
public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Unlike UMP, no form is ever shown; it counts as dismissed at once.
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
