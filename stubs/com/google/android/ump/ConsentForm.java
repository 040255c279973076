// Stand-in for Google UMP, which no registry serves here: a consent service, not rebuilt.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
