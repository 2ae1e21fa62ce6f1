/*
 * Builds its whole layout in code: a single WebView becomes the content view and loads the policy
 * address once, in onCreate; nothing else is kept.
 */
package pop.explorer.hdmanager;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page at popConst.PRIVACY_POLICY2.
 */
public class Privacy_Policy_activityPOP extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(popConst.PRIVACY_POLICY2);
    }
}
