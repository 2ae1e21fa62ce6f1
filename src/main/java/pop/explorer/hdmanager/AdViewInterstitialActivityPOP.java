/*
 * Shows a full-screen grid of promoted apps that the user can leave with the back area or the Back
 * key. setContentView either displays ads already held in the static interstitial list on
 * TapToStartActivityPOP.AdData or starts AdDataInterstitialFetch. That fetch downloads the ads on
 * a background thread and stores them back into the list, then calls showAd on the main thread.
 * Tapping an ad reports the click through UpdateCounter and opens the app's store page. Unlike the
 * exit screen, it loads no Facebook interstitial and sends no close broadcast.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class AdViewInterstitialActivityPOP extends Activity implements OnClickListener {
    private Context mContext;
    TextView txt_nav, txt_privacyPolicy;
    RecyclerView ad_inter_recycle_view;
    LinearLayout lin_ad_back;
    public static final String HOST_URL = "https://ads.example/adservice/";
    /**
     * setContentView and showAd replace this with the static list, and getAdDataInterstitial
     * appends to it in place.
     */
    ArrayList<AdData> arrAdDataInterstitial = new ArrayList<AdData>();
    /**
     * Last success value from the fetch; ads are parsed only when it is 1.
     */
    int success = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adview_layout_inter);
        // Must be set before the helper below, whose click handler, fetch and adapter use
        // mContext.
        mContext = this;
        setContentView();
    }

    /**
     * Wires the back area and the privacy link, then shows held ads or, only when the static list
     * is empty, fetches them.
     */
    private void setContentView() {
        txt_nav = findViewById(R.id.txt_nav);
        lin_ad_back = findViewById(R.id.lin_ad_back);
        lin_ad_back.setOnClickListener(this);
        txt_privacyPolicy=findViewById(R.id.txt_inter_privacy);
        // The HTML anchor becomes link-styled text, but a tap on the view opens
        // Privacy_Policy_activityPOP through the listener below.
        Spanned Text=Html.fromHtml(popConst.PRIVACY_POLICY1);
        txt_privacyPolicy.setTextColor(Color.WHITE);
        txt_privacyPolicy.setText(Text);
        txt_privacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(mContext,Privacy_Policy_activityPOP.class);
                // CLEAR_TOP reuses a Privacy_Policy_activityPOP already in the back stack and
                // removes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        arrAdDataInterstitial = TapToStartActivityPOP.AdData.getArrAdDataInterstitial();
        if (arrAdDataInterstitial.size() > 0) {
            showAd();
        } else {
            new AdDataInterstitialFetch().execute();
        }
    }

    /**
     * Only the back area is routed here; the privacy link has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_ad_back:
                finish();
                break;
        }
    }

    /**
     * Back closes this screen directly, while the exit prompt ignores Back.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Called when no ads are held. Its body is empty, so the grid area stays blank.
     */
    private void callWhenAdNotVisible() {
    }

    /**
     * * Async task class to get json by making HTTP call
     * */
    private class AdDataInterstitialFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread because getAdDataInterstitial blocks on the HTTP call.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            getAdDataInterstitial();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // On the main thread after the fetch; showAd shows no grid if nothing was added.
            showAd();
        }
    }

    /**
     * Re-reads the static list, so ads stored by the background fetch are seen when onPostExecute
     * calls this.
     */
    private void showAd() {

        arrAdDataInterstitial = TapToStartActivityPOP.AdData.getArrAdDataInterstitial();

        boolean isAdVisible = arrAdDataInterstitial.size() > 0;

        if (isAdVisible) {

            ad_inter_recycle_view = findViewById(R.id.ad_inter_recycle_view);
            ad_inter_recycle_view.setHasFixedSize(true);
            // setLayoutFrozen(true) suppresses layout requests and scrolling on the grid.
            ad_inter_recycle_view.setLayoutFrozen(true);
            // Three columns filled row by row: for example, 5 ads give rows of 3 and 2.
            GridLayoutManager llm = new GridLayoutManager(this, 3);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            ad_inter_recycle_view.setLayoutManager(llm);
            AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdDataInterstitial);
            ad_inter_recycle_view.setAdapter(adViewAdapter);

            // The position indexes the same list the adapter shows, so the tapped cell maps to its
            // ad.
            ItemClickSupport.addTo(ad_inter_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    gotoAppStore(arrAdDataInterstitial.get(position).getApp_name(),
                            arrAdDataInterstitial.get(position).getPackage_name());
                }
            });

        } else {
            callWhenAdNotVisible();
        }
    }

    /**
     * Runs on UpdateCounter's background thread. Posts this app's package, the tapped package and
     * a fixed adtype field, which differs from the exit screen's. The response is only logged and
     * network failures are dropped.
     */
    private void updateCounter(String clickedpackagename) {
        String adurl = HOST_URL + "updatecount.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", clickedpackagename));
            nameValuePairs.add(new BasicNameValuePair("adtype", "3"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Binds each AdData to a cell inflated from adview_listitem_inter. The item count is the size
     * of the list passed in.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        Context context;
        int layoutResourceId;
        ArrayList<AdData> data = new ArrayList<AdData>();

        public AdViewAdapter() {

        }

        public AdViewAdapter(Context context, ArrayList<AdData> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem_inter, parent, false);
            AdViewHolderView viewHolder = new AdViewHolderView(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {
            AdData adData = data.get(position);
            // Picasso fetches the icon asynchronously, so the name may show before the icon.
            Picasso.with(mContext).load(adData.getApp_icon()).into(holder.appicon);
            holder.appname.setText(adData.getApp_name());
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
     * Same request and response shape as the exit fetch, but against getadinterstitial.php. Each
     * entry needs app_name, package_name and app_icon. A missing key or malformed body throws
     * JSONException, which is swallowed while earlier entries are kept. With a success other than
     * 1, nothing is added.
     */
    private void getAdDataInterstitial() {
        String adurl = HOST_URL + "getadinterstitial.php";

        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(adurl);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
            JSONObject jsonObject = new JSONObject(result);
            success = jsonObject.getInt("success");

            if (success == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adJson = jsonArray.getJSONObject(i);
                    String app_name = adJson.getString("app_name");
                    String package_name = adJson.getString("package_name");
                    String app_icon = adJson.getString("app_icon");

                    AdData adData = new TapToStartActivityPOP.AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdDataInterstitial.add(adData);

                    // The list is stored back after every entry, so partial results persist if a
                    // later entry fails.
                    TapToStartActivityPOP.AdData.setArrAdDataInterstitial(arrAdDataInterstitial);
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
            // Uses only the first argument; gotoAppStore passes one package name.
            updateCounter(string[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

        }

    }
}
