package elbebex;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's start, as a game calls it: HostApp plays the game (its Activity, its
 * hw-services.json, its listeners, which print) against a local config back end and a local Adjust
 * server. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Rule
    public final HostApp host = new HostApp(ElbeBexManager.getInstance());

    @Test
    public void run() {
        ElbeBexManager manager = ElbeBexManager.getInstance();
        // The back end's config lets ads show from the first launch on (aa: no grace period).
        host.tabJson = HostApp.json(HostApp.TAB_JSON.replace("${conf}", ",\"aa\":\"0\""));
        host.start(HostApp.GB_ID, "yes");
        // The config, Adjust's adid and the A/B answer arrive independently, so the test waits for
        // all three.
        host.waitFor(() -> manager.serverParamsCached && manager.getAdid() != null && manager.getAbTestParams() != null);
        System.out.println("config from the back end, IronSource app key: " + manager.ironSourceAppKey);
        System.out.println("adid: " + manager.getAdid() + ", A/B parameters: " + manager.getAbTestParams());

        manager.showBanner();
        System.out.println("banner loaded: " + manager.isBannerLoaded() + ", shown: " + manager.getBannerView().isShown());
        System.out.println("interstitial ready: " + manager.isHwInterstitialReady());
        // With aa "0", pacing lets this show on the first launch.
        manager.showHwInterstitial();
        System.out.println("rewarded video available: " + manager.isRewardedVideoAvailable());
        manager.showRewardVideoForScene("level1");
        System.out.println("Adjust got: " + host.adjustPackage("hw_open"));
    }
}
