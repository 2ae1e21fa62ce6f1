package pop.explorer.hdmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's start, as Android launches it. */
@RunWith(AppTestRunner.class)
public class TapToStartActivityPOPTest {
    @Before
    public void holdFetches() {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    @Test
    public void tapOpensInterstitialBackOpensExitPromptAndItsYesClosesTheApp() {
        TapToStartActivityPOP start = Robolectric.setupActivity(TapToStartActivityPOP.class);
        ShadowActivity shadow = shadowOf(start);

        ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(AdViewInterstitialActivityPOP.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        start.onBackPressed();
        Intent exitIntent = shadow.getNextStartedActivity();
        assertEquals(AdViewExitActivityPOP.class.getName(), exitIntent.getComponent().getClassName());

        Robolectric.buildActivity(AdViewExitActivityPOP.class, exitIntent).setup().get()
                .findViewById(R.id.btn_no).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(start.isFinishing());

        Robolectric.buildActivity(AdViewExitActivityPOP.class, exitIntent).setup().get()
                .findViewById(R.id.btn_yes).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }
}
