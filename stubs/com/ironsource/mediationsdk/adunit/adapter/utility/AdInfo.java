package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Stand-in for the IronSource mediation SDK, which no registry serves here: an ad service, not rebuilt.
 */
public class AdInfo {
}
