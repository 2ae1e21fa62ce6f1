/*
 * Shows a grid of promoted apps when the user is about to leave, with Yes and No buttons that
 * decide whether the app closes. onCreate may load a Facebook interstitial, then the no-argument
 * setContentView wires the views. It either shows ads already held in the static exit list on
 * TapToStartActivityPOP.AdData or starts AdDataExitFetch to download them. The fetch runs
 * getAdDataExit on a background thread and stores the parsed ads back into that static list;
 * onPostExecute then calls showAd on the main thread, which re-reads the list. Tapping an ad calls
 * gotoAppStore, which reports the click through UpdateCounter and opens the store page.
 */
package pop.explorer.hdmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pop.explorer.hdmanager.TapToStartActivityPOP.AdData;

public class AdViewExitActivityPOP extends Activity implements OnClickListener {
    TextView txt_nav, txt_privacyPolicy;
    RecyclerView ad_exit_recycle_view;
    private Context mContext;
    Button btnYes, btnNo;
    public static final String HOST_URL = "https://ads.example/adservice/";
    ListView listView;
    /**
     * Ad entries behind the grid. setContentView and showAd replace this with the static list, and
     * getAdDataExit appends to it in place.
     */
    ArrayList<AdData> arrAdData = new ArrayList<AdData>();
    /**
     * Last success value from the fetch response; ads are parsed only when it is 1.
     */
    int success = 0;
    /**
     * Set only when popConst.isActive_adMob is true. The dismissal callback clears it, so
     * onDestroy then skips destroy.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adview_layout_exit);
        // InApp Ads
        if(popConst.isActive_adMob) {
            // The listener below shows the ad as soon as it loads, so it appears over the exit
            // prompt without any further call.
            interstitialAd = new InterstitialAd(this, popConst.FB_INTRESTITIAL_AD_PUB_ID);
            interstitialAd.loadAd();
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Cleanup
                        interstitialAd = null;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Show the ad
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                });
            } catch (Exception e) {}
        }

        // Must be assigned before the helper below runs, because its click handler, the fetch and
        // the adapter all use mContext.
        mContext = this;
        // Calls the no-argument helper of the same name, not the layout overload used above.
        setContentView();
    }

    /**
     * Binds the privacy link and both buttons, then chooses between showing held ads and fetching
     * them. Only an empty static list triggers a network request.
     */
    private void setContentView() {
        txt_nav = findViewById(R.id.txt_nav);
        txt_privacyPolicy=findViewById(R.id.txt_inter_privacy);
        // PRIVACY_POLICY1 is an HTML anchor, so fromHtml turns it into link-styled text. A tap on
        // the view opens Privacy_Policy_activityPOP instead.
        Spanned Text=Html.fromHtml(popConst.PRIVACY_POLICY1);
        txt_privacyPolicy.setTextColor(Color.WHITE);
        txt_privacyPolicy.setText(Text);
        txt_privacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(mContext,Privacy_Policy_activityPOP.class);
                // CLEAR_TOP reuses a Privacy_Policy_activityPOP already in the back stack and
                // removes the activities above it, rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnYes = findViewById(R.id.btn_yes);
        btnNo = findViewById(R.id.btn_no);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        arrAdData = TapToStartActivityPOP.AdData.getArrAdDataExit();

        if (arrAdData.size() > 0) {

            showAd();
        } else {
            new AdDataExitFetch().execute();
        }
    }

    /**
     * Yes broadcasts ACTION_CLOSE so any receiver registered for that action can react, then
     * finishes. No only closes this prompt and returns to whatever launched it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                Intent myIntent = new Intent("ACTION_CLOSE");
                sendBroadcast(myIntent);
                finish();
                break;
            case R.id.btn_no:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // An interstitial still loading would otherwise show after this screen has closed
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the user has to answer the exit prompt
    }

    /**
     * Called when no ads are held. Its body is empty, so the grid area stays blank.
     */
    private void callWhenAdNotVisible() {
    }

    /**
     * Re-reads the static list rather than trusting the field, so ads stored by getAdDataExit on
     * the background thread are picked up when onPostExecute calls this.
     */
    private void showAd(){
        arrAdData = TapToStartActivityPOP.AdData.getArrAdDataExit();

        boolean isAdVisible = arrAdData.size() > 0;

        if (isAdVisible) {
            ad_exit_recycle_view = findViewById(R.id.ad_inter_recycle_view);
            ad_exit_recycle_view.setHasFixedSize(true);
            // setLayoutFrozen(true) suppresses layout requests and scrolling on the grid.
            ad_exit_recycle_view.setLayoutFrozen(true);
            // Three columns filled row by row: for example, 7 ads give rows of 3, 3 and 1.
            GridLayoutManager llm = new GridLayoutManager(this, 3);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            ad_exit_recycle_view.setLayoutManager(llm);
            AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdData);
            ad_exit_recycle_view.setAdapter(adViewAdapter);

            // The click position indexes arrAdData, the same list the adapter was built from, so
            // the tapped cell and the ad opened match.
            ItemClickSupport.addTo(ad_exit_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                }
            });

        } else {
            callWhenAdNotVisible();
        }
    }

    /**
     * Runs on UpdateCounter's background thread because execute blocks on network I/O. Posts this
     * app's package, the tapped package and a fixed adtype field as a form. The response is only
     * logged, and protocol or I/O failures are dropped without affecting the store launch.
     */
    private void updateCounter(String clickedpackagename) {
        String adurl = HOST_URL + "updatecount.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", clickedpackagename));
            nameValuePairs.add(new BasicNameValuePair("adtype", "2"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Binds each AdData to a cell inflated from adview_listitem_exit. The item count is the size
     * of the list it was given.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        Context context;
        int layoutResourceId;
        ArrayList<AdData> data = new ArrayList<AdData>();

        /**
         * With this constructor the adapter keeps its empty default list and shows no cells.
         */
        public AdViewAdapter() {

        }

        public AdViewAdapter(Context context, ArrayList<AdData> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem_exit, parent, false);
            AdViewHolderView viewHolder = new AdViewHolderView(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {
            AdData adData = data.get(position);
            // Picasso loads the icon URL asynchronously into the cell's image view, so the name
            // can appear before the icon.
            Picasso.with(mContext).load(adData.getApp_icon()).into(holder.appicon);
            holder.appname.setText(adData.getApp_name());
            // The size is in scaled pixels, the unit setTextSize(float) uses.
            holder.appname.setTextSize(12);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private void gotoAppStore(String appname, String packagename) {
        UpdateCounter updateCounter = new UpdateCounter();
        updateCounter.execute(packagename);
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
        }
    }

    /**
     * * Async task class to get json by making HTTP call
     * */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread because getAdDataExit blocks on the HTTP call.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            getAdDataExit();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after the fetch, so showAd may touch views. If the fetch
            // added nothing, showAd finds an empty list and shows no grid.
            showAd();
        }
    }

    /**
     * POSTs this app's package name and expects JSON with an integer success and, when that is 1,
     * a data array of ad objects. Each entry must carry app_name, app_desc, package_name and
     * app_icon strings; app_desc is read only so that it is required. A missing key or malformed
     * body throws JSONException, which is swallowed while earlier entries are kept. For example,
     * if the third entry lacks app_icon, two ads remain.
     */
    private void getAdDataExit() {
        String adurl = HOST_URL + "getadexitnew.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws if success is absent, which ends parsing with nothing added.
            success = jsonObject.getInt("success");

            if (success == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adJson = jsonArray.getJSONObject(i);
                    String app_name = adJson.getString("app_name");
                    adJson.getString("app_desc");
                    String package_name = adJson.getString("package_name");
                    String app_icon = adJson.getString("app_icon");

                    AdData adData = new TapToStartActivityPOP.AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdData.add(adData);
                    // The list is written back to the static store after every entry, so the
                    // entries parsed so far are stored however the loop ends.
                    TapToStartActivityPOP.AdData.setArrAdDataExit(arrAdData);
                }
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Async task that reports a clicked ad to the ad service.
     **/
    private class UpdateCounter extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... string) {
            // Uses only the first argument; gotoAppStore passes exactly one package name.
            updateCounter(string[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

        }

    }
}
