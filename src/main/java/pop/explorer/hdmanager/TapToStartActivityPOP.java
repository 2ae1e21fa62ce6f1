/*
 * Entry screen whose layout is one button built in code. The close receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives exactly as long as the activity. Back is
 * overridden without calling super, so this screen never leaves by Back. AdData's lists are static
 * and outlive every screen, so a list stored by one screen instance is still there for the next,
 * and tests must reset them.
 */
package pop.explorer.hdmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.util.ArrayList;

/**
 * Launcher. A tap opens the interstitial screen and Back opens the exit prompt. It finishes when
 * an "ACTION_CLOSE" broadcast arrives, which the exit prompt's Yes sends.
 */
public class TapToStartActivityPOP extends Activity {
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnStart = new Button(this);
        btnStart.setText(R.string.tap_to_start);
        btnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TapToStartActivityPOP.this, AdViewInterstitialActivityPOP.class));
            }
        });
        setContentView(btnStart);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out; the exit prompt's ACTION_CLOSE
        // is sent from this app, so it still arrives.
        registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE"), RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this screen stays; in this class only the close
        // receiver calls finish.
        startActivity(new Intent(this, AdViewExitActivityPOP.class));
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * One promoted app, and the static caches of the exit and interstitial ads. The screens add
     * to the list they got and store it back.
     */
    public static class AdData {
        /**
         * Static, so each list lives for the whole process. The setters keep the caller's list
         * object itself, not a copy.
         */
        private static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();
        private static ArrayList<AdData> arrAdDataInterstitial = new ArrayList<AdData>();
        /**
         * All three are null until set; in the tests app_icon holds an image URL and app_name a
         * display name.
         */
        private String app_name, package_name, app_icon;

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdData) {
            arrAdDataExit = arrAdData;
        }

        public static ArrayList<AdData> getArrAdDataInterstitial() {
            return arrAdDataInterstitial;
        }

        public static void setArrAdDataInterstitial(ArrayList<AdData> arrAdData) {
            arrAdDataInterstitial = arrAdData;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }
    }
}
