package pop.explorer.hdmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pop.explorer.hdmanager.TapToStartActivityPOP.AdData;

/** Both screens with empty caches, fetching from and reporting to the ad service stand-in. */
@RunWith(AppTestRunner.class)
public class AdServiceTest {
    private final PausedExecutorService tasks = new PausedExecutorService();
    private AdServiceStandIn service;

    @Before
    public void holdTasks() {
        // This must happen before any screen is created, or its AsyncTask would run on
        // Robolectric's default executor instead of waiting for tasks.runAll().
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopServiceAndEmptyCaches() throws Exception {
        if (service != null) {
            service.stop();
        }
        // The screens start from whatever list is cached, so a filled one left here would change
        // the next test's counts.
        AdData.setArrAdDataExit(new ArrayList<AdData>());
        AdData.setArrAdDataInterstitial(new ArrayList<AdData>());
    }

    private void startService(String adsFile) throws Exception {
        service = new AdServiceStandIn(adsFile);
        // A bind failure or any other early output fails here, with that line as the message.
        assertTrue(service.firstLine, service.firstLine.startsWith("listening"));
    }

    private void startService(String... entries) throws Exception {
        Path ads = Files.createTempFile(Path.of("target"), "ads", ".json");
        Files.writeString(ads, "[" + String.join(",", entries) + "]");
        startService(ads.toString());
    }

    /**
     * withDesc false leaves out app_desc, which the exit list stops at; see anEntryWithoutAppDesc
     * below.
     */
    private static String entry(String pkg, boolean withDesc) {
        return "{\"app_name\":\"" + pkg + "\"," + (withDesc ? "\"app_desc\":\"d\"," : "")
                + "\"package_name\":\"" + pkg + "\",\"app_icon\":\"https://ads.example/adservice/icon.png\"}";
    }

    /** Creates the screen, then runs its fetch and the grid it then sets up. */
    private <T extends Activity> RecyclerView fetch(Class<T> screen) {
        T activity = Robolectric.setupActivity(screen);
        // runAll runs the held fetch on this thread; the idle then delivers its result to the main
        // thread, where the grid gets its adapter.
        tasks.runAll();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.ad_inter_recycle_view);
    }

    /** Taps a tile, runs its click report and returns the line the stand-in printed for it. */
    private String tapAndReadReport(RecyclerView grid, int position) throws Exception {
        grid.getChildAt(position).performClick();
        tasks.runAll();
        return service.readLine();
    }

    @Test
    public void exitPromptFetchesItsAdsShowsTheirIconsAndReportsATapAsAdtype2() throws Exception {
        startService("stubs/adservice/ads.json");
        RecyclerView grid = fetch(AdViewExitActivityPOP.class);
        assertEquals(3, grid.getChildCount());
        assertEquals("Music Box", ((TextView) grid.getChildAt(1).findViewById(R.id.appname)).getText().toString());
        assertEquals("com.example.filecleaner", AdData.getArrAdDataExit().get(2).getPackage_name());

        ImageView icon = grid.getChildAt(0).findViewById(R.id.appicon);
        // The icon loads off the test thread, so this polls up to 250 rounds of 20 ms real sleep
        // plus 100 ms of looper time, about 5 s real and 25 s of looper time, until a drawable
        // appears.
        for (int step = 0; step < 250 && icon.getDrawable() == null; step++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(icon.getDrawable() != null);

        assertEquals("click com.example.musicbox adtype 2 count 1 from pop.explorer.hdmanager",
                tapAndReadReport(grid, 1));
        assertEquals("market://details?id=com.example.musicbox",
                shadowOf((Activity) grid.getContext()).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialScreenFetchesItsAdsAndReportsATapAsAdtype3() throws Exception {
        startService(entry("com.example.one", true), entry("com.example.two", true));
        RecyclerView grid = fetch(AdViewInterstitialActivityPOP.class);
        assertEquals(2, grid.getChildCount());
        assertEquals(2, AdData.getArrAdDataInterstitial().size());

        assertEquals("click com.example.two adtype 3 count 1 from pop.explorer.hdmanager",
                tapAndReadReport(grid, 1));
        assertEquals("market://details?id=com.example.two",
                shadowOf((Activity) grid.getContext()).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEntryWithoutAppDescEndsTheExitListButNotTheInterstitialOne() throws Exception {
        // Entries one, two without app_desc, and three: the exit list keeps only one, so it stops
        // at the first entry lacking app_desc, while the interstitial list takes all three.
        startService(entry("com.example.one", true), entry("com.example.two", false), entry("com.example.three", true));
        assertEquals(1, fetch(AdViewExitActivityPOP.class).getChildCount());
        assertEquals(1, AdData.getArrAdDataExit().size());
        assertEquals(3, fetch(AdViewInterstitialActivityPOP.class).getChildCount());
    }

    @Test
    public void noServiceOrNoAdsLeavesTheGridEmpty() throws Exception {
        // With no service yet the fetch fails, and the grid never gets an adapter, not even an
        // empty one.
        assertNull(fetch(AdViewExitActivityPOP.class).getAdapter());
        assertNull(fetch(AdViewInterstitialActivityPOP.class).getAdapter());

        startService();
        assertNull(fetch(AdViewExitActivityPOP.class).getAdapter());
        assertNull(fetch(AdViewInterstitialActivityPOP.class).getAdapter());
        assertTrue(AdData.getArrAdDataExit().isEmpty());
    }
}
