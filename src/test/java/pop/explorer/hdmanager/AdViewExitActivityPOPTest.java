/*
 * Tests the exit prompt with two ads already in the static exit list and a paused executor that
 * holds whatever fetch or click report the screen starts, so no ad service is needed. The checks
 * cover the grid and its store links, the Yes and No buttons, the interstitial load driven by
 * popConst.isActive_adMob, and the privacy link. ads() and storeAppMissing() are also used by the
 * interstitial screen's tests. @After restores the static list and the flag, since both would
 * otherwise carry into later tests.
 */
package pop.explorer.hdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pop.explorer.hdmanager.TapToStartActivityPOP.AdData;

/** The exit prompt with two ads already cached; fetches and click reports are held. */
@RunWith(AppTestRunner.class)
public class AdViewExitActivityPOPTest {
    /**
     * The web page a tile opens when nothing can handle its market: link.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /** Ads named after the last part of each package. */
    static ArrayList<AdData> ads(String... packages) {
        ArrayList<AdData> ads = new ArrayList<AdData>();
        for (String pkg : packages) {
            AdData ad = new AdData();
            // The text after the last dot: com.example.two gives "two", and a name with no dot
            // stays whole, since lastIndexOf returns -1.
            ad.setApp_name(pkg.substring(pkg.lastIndexOf('.') + 1));
            ad.setPackage_name(pkg);
            ad.setApp_icon("https://ads.example/adservice/icon.png");
            ads.add(ad);
        }
        return ads;
    }

    /** Makes the web store page the only thing that opens, as on a device without a store app. */
    static void storeAppMissing(android.app.Activity activity, String pkg) {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for any intent
        // that nothing resolves, so the market: intent now fails; the browser ResolveInfo lets
        // only the web page resolve.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + pkg)), browser);
    }

    @Before
    public void cacheTwoAds() {
        // Holds the screen's fetch, so the two cached ads are all the grid shows.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        AdData.setArrAdDataExit(ads("com.example.one", "com.example.two"));
    }

    @After
    public void reset() {
        AdData.setArrAdDataExit(new ArrayList<AdData>());
        // A test turns this flag off; restoring it keeps the interstitial loading in the tests
        // that follow.
        popConst.isActive_adMob = true;
    }

    @Test
    public void gridShowsCachedAdsAndATileOpensItsStorePage() {
        AdViewExitActivityPOP exit = Robolectric.setupActivity(AdViewExitActivityPOP.class);
        RecyclerView grid = exit.findViewById(R.id.ad_inter_recycle_view);
        assertEquals(2, grid.getChildCount());
        assertEquals("one", ((TextView) grid.getChildAt(0).findViewById(R.id.appname)).getText().toString());
        assertEquals("two", ((TextView) grid.getChildAt(1).findViewById(R.id.appname)).getText().toString());

        // Activities are not checked yet, so the market: intent is simply recorded as started.
        grid.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.two",
                shadowOf(exit).getNextStartedActivity().getDataString());

        // After this, the second tap on the same tile opens the web page instead.
        storeAppMissing(exit, "com.example.two");
        grid.getChildAt(1).performClick();
        assertEquals(STORE_PAGE + "com.example.two", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void yesBroadcastsCloseNoOnlyFinishesBackIsIgnored() {
        AdViewExitActivityPOP exit = Robolectric.setupActivity(AdViewExitActivityPOP.class);
        // Back leaves the prompt open; only its buttons close it.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btn_no).performClick();
        assertTrue(exit.isFinishing());
        // No sends nothing, so the launcher keeps running.
        assertTrue(shadowOf(exit.getApplication()).getBroadcastIntents().isEmpty());

        exit = Robolectric.setupActivity(AdViewExitActivityPOP.class);
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(exit.isFinishing());
        // Yes sends ACTION_CLOSE, the action the launcher's receiver finishes on.
        assertEquals("ACTION_CLOSE", shadowOf(exit.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void interstitialIsLoadedAndShownOnlyWhenAdMobIsActive() {
        Robolectric.setupActivity(AdViewExitActivityPOP.class);
        // One second covers InterstitialAd's 500 ms load delay, so onAdLoaded runs and the ad is
        // shown: the two log lines are loadAd and then show.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals("show " + popConst.FB_INTRESTITIAL_AD_PUB_ID,
                ShadowLog.getLogsForTag("InterstitialAd").get(1).msg);

        ShadowLog.clear();
        popConst.isActive_adMob = false;
        Robolectric.setupActivity(AdViewExitActivityPOP.class);
        // With the flag off, neither loadAd nor show is called.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        // Answered before the interstitial has loaded: it is not shown once the prompt is gone.
        ShadowLog.clear();
        popConst.isActive_adMob = true;
        ActivityController<AdViewExitActivityPOP> answered =
                Robolectric.buildActivity(AdViewExitActivityPOP.class).setup();
        answered.get().findViewById(R.id.btn_no).performClick();
        answered.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 1 is the loadAd line alone.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void privacyLineOpensThePolicyPage() {
        AdViewExitActivityPOP exit = Robolectric.setupActivity(AdViewExitActivityPOP.class);
        exit.findViewById(R.id.txt_inter_privacy).performClick();
        Intent policy = shadowOf(exit).getNextStartedActivity();
        // The link starts the policy screen by class name, not by URL.
        assertEquals(Privacy_Policy_activityPOP.class.getName(), policy.getComponent().getClassName());

        Privacy_Policy_activityPOP page =
                Robolectric.buildActivity(Privacy_Policy_activityPOP.class, policy).setup().get();
        // The policy screen's WebView is its content view, so it is the first child of the content
        // frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView shadow records the URL instead of loading it.
        assertEquals(popConst.PRIVACY_POLICY2, shadowOf(web).getLastLoadedUrl());
    }
}
