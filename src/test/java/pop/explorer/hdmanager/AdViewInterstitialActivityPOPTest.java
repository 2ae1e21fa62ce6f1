/*
 * Tests the interstitial ad screen with two ads put in its static list before each test, reusing
 * AdViewExitActivityPOPTest's helpers, and with a paused executor so that no fetch replaces them.
 * One test walks the grid, the web-page fallback, the privacy link and both ways out. @After
 * empties the list so later tests start without ads.
 */
package pop.explorer.hdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pop.explorer.hdmanager.TapToStartActivityPOP.AdData;

/** The interstitial screen with ads already cached; fetches and click reports are held. */
@RunWith(AppTestRunner.class)
public class AdViewInterstitialActivityPOPTest {
    @Before
    public void cacheAds() {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        AdData.setArrAdDataInterstitial(AdViewExitActivityPOPTest.ads("com.example.one", "com.example.two"));
    }

    @After
    public void reset() {
        AdData.setArrAdDataInterstitial(new ArrayList<AdData>());
    }

    @Test
    public void gridOpensTheStoreAndBackOrBackBarFinish() {
        AdViewInterstitialActivityPOP inter = Robolectric.setupActivity(AdViewInterstitialActivityPOP.class);
        RecyclerView grid = inter.findViewById(R.id.ad_inter_recycle_view);
        assertEquals(2, grid.getChildCount());
        assertEquals("one", ((TextView) grid.getChildAt(0).findViewById(R.id.appname)).getText().toString());

        // Here even the first tap opens the web page, because the market: intent never resolves
        // once activities are checked.
        AdViewExitActivityPOPTest.storeAppMissing(inter, "com.example.one");
        grid.getChildAt(0).performClick();
        assertEquals(AdViewExitActivityPOPTest.STORE_PAGE + "com.example.one",
                shadowOf(inter).getNextStartedActivity().getDataString());

        inter.findViewById(R.id.txt_inter_privacy).performClick();
        assertEquals(Privacy_Policy_activityPOP.class.getName(),
                shadowOf(inter).getNextStartedActivity().getComponent().getClassName());

        // The back bar finishes this screen directly, unlike the launcher, whose Back opens the
        // exit prompt.
        inter.findViewById(R.id.lin_ad_back).performClick();
        assertTrue(inter.isFinishing());

        // A fresh screen, since the first is already finishing.
        inter = Robolectric.setupActivity(AdViewInterstitialActivityPOP.class);
        inter.onBackPressed();
        assertTrue(inter.isFinishing());
    }
}
