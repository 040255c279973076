package com.google.android.ump;

/**
 * Stand-in for Google UMP, which no registry serves here: a consent service, not rebuilt.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
