// Stand-in for Google UMP, which no registry serves here: a consent service, not rebuilt.
package com.google.android.ump;

public class ConsentRequestParameters {
    /**
     * This field is public, unlike in UMP, so the stub's ConsentInformation reads the debug
     * settings straight from it.
     */
    public ConsentDebugSettings consentDebugSettings;
    public boolean tagForUnderAgeOfConsent;

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            params.consentDebugSettings = settings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            params.tagForUnderAgeOfConsent = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
