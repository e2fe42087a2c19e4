/*
 * Launch screen: it sizes the ad banners to the display, starts the analytics and crash SDKs,
 * applies the stored time and regional settings, then checks Google Play billing before loading
 * the playlist. Billing setup and the inventory query are both asynchronous. Every path ends in
 * doDownloadPlaylist, which downloads on a worker thread and returns to the UI thread to open
 * ChannelsActivity or show an error. After a successful query, owning a purchase that matches the
 * remove-ads pattern turns video ads off; otherwise initAd turns them on. The billing helper lives
 * from onCreate until onDestroy disposes it.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.Data.Regionals;
import com.valsarex.limeiptw.InAppBillingUtil.IabHelper;
import com.valsarex.limeiptw.InAppBillingUtil.IabResult;
import com.valsarex.limeiptw.InAppBillingUtil.Inventory;
import com.valsarex.limeiptw.InAppBillingUtil.Purchase;
import com.valsarex.limeiptw.VideoPlayer.PlayerSelectionContainer;
import com.microsoft.azure.mobile.MobileCenter;
import com.microsoft.azure.mobile.analytics.Analytics;
import com.microsoft.azure.mobile.crashes.Crashes;
import com.microsoft.azure.mobile.push.Push;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends AppCompatActivity {
    private static String TAG = "MAIN_ACTIVITY_TAG";

    /**
     * Pixels per dp. It is read from the resources and used by dpToPx and for the banner size
     * estimate.
     */
    public float density;

    /**
     * Created in onCreate, queried from the setup callback, then disposed and set to null in
     * onDestroy.
     */
    private IabHelper mHelper;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Set to the BannerAds singleton by bannerLand or bannerPort. Every sizing branch calls one of
     * them before using setPadding.
     */
    private BannerAds banner;

    private TextView loadTitle;

    public static final String STARTUP_ACTIVITY = "StartupActivity";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        ((WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;
        // landWidth ends up as the longer side and portWidth as the shorter. For example,
        // 1080x1920 gives portWidth 1080 and landWidth 1920, whatever the current orientation.
        int portWidth = screenWidth, landWidth = screenHeight;
        if (screenWidth > screenHeight)
        { landWidth = screenWidth; portWidth = screenHeight;}

        // Estimates 20% of the longer side in dp. At density 3 a 1920 px side gives 128, so the
        // wider branch below is taken.
        int paramBanner = (int) (landWidth*0.2/density);
        boolean landWide = widerThan600dp(landWidth);
        boolean portWide = widerThan600dp(portWidth);

        // True when 60% of the longer side is more than 600dp, that is, when the longer side is
        // over about 1000dp.
        boolean containerBoolean = widerThan600dp((int) (landWidth*0.6));


        PlayerSelectionContainer.getInstance().setSelectionContainer(landWide,portWide,containerBoolean);
        // Each width maps to an AdMob count and a Yandex count. In this branch only widths of at
        // least 640dp get (0,0); narrower ones get (4,2) and no padding.
        if(paramBanner < 60)
        {
            if(landWidth >= dpToPx(640))
            {
                bannerLand(0,0);
                if(landWidth > dpToPx(650))
                {
                    banner.setPaddingLand(true);
                }
            }else {bannerLand(4, 2); banner.setPaddingLand(false);}
            if(portWidth >= dpToPx(640))
            {
                bannerPort(0,0);
                if(portWidth > dpToPx(650))
                {
                    banner.setPaddingPort(true);
                }
            }else {bannerPort(4,2); banner.setPaddingPort(false);}
        }
        else {
            // Tiers are checked from widest to narrowest: at least 1048dp gives (3,1), at least
            // 788dp gives (2,0), at least 640dp gives (1,1), and anything else gives (4,2).
            // Padding is turned on only when the width is more than 10dp past its tier's
            // threshold. Within those 10dp the padding flag is not set here, so BannerAds keeps
            // whatever value it already holds.
            if(landWidth >= dpToPx(1048)){bannerLand(3,1);if(landWidth > dpToPx(1058))
            {
                banner.setPaddingLand(true);
            }
            }else if(landWidth >= dpToPx(788)){bannerLand(2,0); if(landWidth > dpToPx(798))
            {
                banner.setPaddingLand(true);
            }
            }else if(landWidth >= dpToPx(640)){bannerLand(1,1); if(landWidth > dpToPx(650))
            {
                banner.setPaddingLand(true);
            }
            }else {bannerLand(4,2); banner.setPaddingLand(false);}

            if(portWidth >= dpToPx(1048)){bannerPort(3,1); if(portWidth > dpToPx(1058))
            {
                banner.setPaddingPort(true);
            }
            }else if(portWidth >= dpToPx(788)){bannerPort(2,0); if(portWidth > dpToPx(798))
            {
                banner.setPaddingPort(true);
            }
            }else if(portWidth >= dpToPx(640)){bannerPort(1,1); if(portWidth > dpToPx(650))
            {
                banner.setPaddingPort(true);
            }
            }else {bannerPort(4,2); banner.setPaddingPort(false);}

        }
        // Must run before the SDK calls below, because they take their context from AppContext.
        AppContext.getInstance().setContext(getApplicationContext());
        YandexMetrica.activate(AppContext.getInstance().getContext(), "");
        YandexMetrica.enableActivityAutoTracking(getApplication());
        Amplitude.getInstance().initialize(AppContext.getInstance().getContext(), "").enableForegroundTracking(getApplication()).setLogLevel(Log.VERBOSE);
        Push.enableFirebaseAnalytics(getApplication());
        Push.setListener(new MyPushListener());
        MobileCenter.start(getApplication(), "", Analytics.class, Crashes.class, Push.class);
        Analytics.setEnabled(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Fabric.with(AppContext.getInstance().getContext(), new Crashlytics(), new Answers());
        // Uses Amplitude's device id, so it must come after Amplitude is initialized.
        Crashlytics.setUserIdentifier(Amplitude.getInstance().getDeviceId());

        EventUtils.fireCrashLogEvent(firebaseAnalytics, STARTUP_ACTIVITY, "begin onCreate");
        EventUtils.logAmplFireCrash(this, "Создание приложения");
        setContentView(R.layout.activity_startup);

        loadTitle = findViewById(R.id.title_loading);

        // With readAgain false, defaults from the XML are written only for keys that have never
        // been set, so the reads below always find a value.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String time = sp.getString(getString(R.string.pref_key_time),
                getString(R.string.default_value_time));
        // Same rule as the settings screen's listener, but through the init variant, at startup.
        DateClass.initIgnoreHoursDifference(time.equals(getString(R.string.value_time_msk)));
        Regionals.getInstance().setIdRegional(sp.getString(getString(R.string.pref_key_regional),
                getString(R.string.default_value_regional)));

        // subscription in app billing
        String base64EncodedPublicKey;

        byte[] ololo = {};

        byte[] lel = {};

        // The key is built from two decoded arrays. The second is decoded using the first's
        // result, and the two are joined second then first.
        String omg = Encryption.decode(ololo, "");
        String wtf = Encryption.decode(lel, omg);

        base64EncodedPublicKey =
                 wtf + omg;

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                // If setup fails, ads are enabled and the playlist is still downloaded with no
                // packs, with the failure text as the purchase info.
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        initAd();
                        doDownloadPlaylist(new JSONArray(), "Problem setting up In-app Billing: " + result);
                    } else {
                        // IAB is fully set up. Now, let's get an inventory of packs and subscriptions which we own.
                        Log.d(TAG, "Setup successful.");
                        try {
                            // Queries owned purchases without SKU details or extra SKUs. The
                            // result arrives in queryInventoryFinishedListener.
                            mHelper.queryInventoryAsync(false, null, null, queryInventoryFinishedListener);
                        } catch (Exception e) {
                            // A synchronous exception here follows the same fallback as a failed
                            // setup, so startup always goes on to the download.
                            FirebaseCrash.report(e);
                            e.printStackTrace();
                            initAd();
                            doDownloadPlaylist(new JSONArray(), e.getMessage());
                        }
                    }
                }
            });
    }

    private boolean widerThan600dp (int widthPx)
    { DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel: at density 2 this gives 1200. The check is
        // strict, so a width of exactly 1200 px returns false.
        int px600dp = (int) (600.0f * displayMetrics.density + 0.5f);

        if(widthPx > px600dp) return true;
        else return false;
    }




    /**
     * Stores the landscape AdMob and Yandex banner counts on the shared BannerAds instance.
     */
    private void bannerLand(int bannerAdMob, int bannerAdYandex)
    {   banner = BannerAds.getInstance();
        banner.setLandAdMobs(bannerAdMob);

        banner.setLandYandex(bannerAdYandex);
    }

    /**
     * Portrait counterpart of bannerLand.
     */
    private void bannerPort(int bannerAdMob, int bannerAdYandex)
    {   banner = BannerAds.getInstance();
        banner.setPortAdMobs(bannerAdMob);

        banner.setPortYandex(bannerAdYandex);
    }

    int dpToPx(int dp)
    {
        // Truncates rather than rounds: at density 1.5, 640dp gives 960 px.
        return (int) (density * dp);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the async query started in the setup callback.
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                // Response -1003 is logged but not sent to crash reporting; every other failure
                // code is reported. In both cases the playlist is downloaded with no packs, and
                // initAd is not called on this path.
                switch (result.getResponse()) {
                    case -1003:
                        break;
                    default:
                        FirebaseCrash.report(new Exception("Failed to query inventory: " + result));

                        break;
                }
                doDownloadPlaylist(new JSONArray(), "Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            String purchaseInfo = "empty";
            // The purchase info stays "empty" when nothing is owned; otherwise it is the purchase
            // map's text.
            if (!inv.mPurchaseMap.isEmpty()) {
                purchaseInfo = inv.mPurchaseMap.toString();
            }
            if(inv.hasOwnedPurchasesFilterSku(getString(R.string.rem_ad_purchase_regex))) {
                VideoAdsPrefs.getInstance().setShowVideoAd(false);
            } else {
                initAd();
            }

            // Owned purchases whose SKU matches the pack pattern become JSON objects, each holding
            // the SKU and its purchase token, and are sent with the download.
            List<Purchase> pack = inv.getOwnedPurchasesFilterSku(getString(R.string.pack_purchase_regex));
            JSONArray subsPacks = new JSONArray();
            for (Purchase purchase : pack) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("", purchase.getSku());
                    jsonObject.put("token", purchase.getToken());
                    subsPacks.put(jsonObject);
                } catch (JSONException e) {
                    // A failure on one purchase drops only that entry; the others are still added.
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }
            doDownloadPlaylist(subsPacks, purchaseInfo);
        }
    };

    /**
     * The registration token is read on the calling thread and may be null. Only the network
     * download runs on the new thread, and the callback returns to the UI thread before touching
     * views or starting activities.
     */
    private void doDownloadPlaylist(@NonNull final JSONArray subsPacks, final String purchaseInfo) {
        String token = getSharedPreferences("registration", Context.MODE_PRIVATE).getString("token", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataUtils.downloadPlaylist(subsPacks, new DataUtils.DownloadPlaylistCallback() {
                    @Override
                    public void callback(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success ChannelsActivity is opened; on failure the error text
                                // is shown in place.
                                if (success) {
                                    Intent intent = new Intent(StartupActivity.this, ChannelsActivity.class);
                                    startActivity(intent);
                                } else {
                                    errorLoad();
                                }
                            }
                        });
                    }
                }, purchaseInfo, token);
            }
        }).start();
    }

    private void errorLoad() {
        // loadTitle is bound in onCreate before billing setup starts, so it is set by the time any
        // callback reaches here.
        loadTitle.setVisibility(View.VISIBLE);
        loadTitle.setText(R.string.playlist_load_error_message);
    }

    private void initAd() {
        // Marks video ads as allowed, then starts Mobile Ads with the app id from resources.
        VideoAdsPrefs.getInstance().setShowVideoAd(true);
        MobileAds.initialize(this, getString(R.string.ad_app_id));
    }

    @Override
    protected void onDestroy() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, STARTUP_ACTIVITY, "begin onDestroy");

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            try {
                // disposeWhenFinished lets any pending billing operation finish before release.
                // Errors are reported, and the field is still set to null.
                mHelper.disposeWhenFinished();
            } catch (Exception e) {
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
            mHelper = null;
        }
        super.onDestroy();
    }

}
