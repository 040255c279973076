package com.ironsource.mediationsdk.sdk;

/**
 * Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
 */
public interface InitializationListener {
    void onInitializationComplete();
}
