package pop.explorer.hdmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pop.explorer.hdmanager.TapToStartActivityPOP.AdData;

/** The app's start, as Android launches it, with its screens fetching from the ad service. */
@RunWith(AppTestRunner.class)
public class TapToStartActivityPOPTest {
    private final PausedExecutorService tasks = new PausedExecutorService();
    private AdServiceStandIn service;

    @Before
    public void startAdService() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        service = new AdServiceStandIn("stubs/adservice/ads.json");
    }

    @After
    public void stopAdService() throws Exception {
        service.stop();
        AdData.setArrAdDataExit(new ArrayList<AdData>());
        AdData.setArrAdDataInterstitial(new ArrayList<AdData>());
    }

    @Test
    public void tapOpensInterstitialBackOpensExitPromptAndItsYesClosesTheApp() {
        TapToStartActivityPOP start = Robolectric.setupActivity(TapToStartActivityPOP.class);
        ShadowActivity shadow = shadowOf(start);

        ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent interIntent = shadow.getNextStartedActivity();
        assertEquals(AdViewInterstitialActivityPOP.class.getName(), interIntent.getComponent().getClassName());
        // Robolectric only records started activities, so the test builds this one from the
        // recorded intent.
        AdViewInterstitialActivityPOP inter =
                Robolectric.buildActivity(AdViewInterstitialActivityPOP.class, interIntent).setup().get();
        // Runs the screen's held fetch, then idles so its result reaches the grid.
        tasks.runAll();
        shadowOf(getMainLooper()).idle();
        assertTrue(((RecyclerView) inter.findViewById(R.id.ad_inter_recycle_view)).getChildCount() > 0);

        start.onBackPressed();
        Intent exitIntent = shadow.getNextStartedActivity();
        assertEquals(AdViewExitActivityPOP.class.getName(), exitIntent.getComponent().getClassName());

        Robolectric.buildActivity(AdViewExitActivityPOP.class, exitIntent).setup().get()
                .findViewById(R.id.btn_no).performClick();
        // No broadcasts nothing, so the launcher is still running after idling.
        shadowOf(getMainLooper()).idle();
        assertFalse(start.isFinishing());

        Robolectric.buildActivity(AdViewExitActivityPOP.class, exitIntent).setup().get()
                .findViewById(R.id.btn_yes).performClick();
        // Idling delivers ACTION_CLOSE to the launcher's receiver, which calls finish.
        shadowOf(getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }
}
