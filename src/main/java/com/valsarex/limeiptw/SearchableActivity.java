/*
 * Runs the channel search screen and sends the user back to the app's launch activity in a fresh
 * task when the shared channel map has not been loaded. A query arrives in the launching intent or
 * through onNewIntent, and the startSearch flag holds it until onResume, where handleIntent clears
 * old results and starts a SearchRunnable through SearchMng. Results come back on another thread
 * through a SearchController listener and are copied into the channels list, which the single
 * SearchChannelsFragment reads through getIds. In-app billing is set up asynchronously, and its
 * inventory result sets showAd, which updateAdUI uses to load the banners or tear them down.
 * Favourites are loaded into FavTempData on each resume and written back on pause, and while the
 * screen is resumed a timer refreshes today's online telecast positions.
 */
package com.valsarex.limeiptw;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.FavTempData;
import com.valsarex.limeiptw.Data.PrgTlsDateProtect;
import com.valsarex.limeiptw.InAppBillingUtil.IabBroadcastReceiver;
import com.valsarex.limeiptw.InAppBillingUtil.IabHelper;
import com.valsarex.limeiptw.InAppBillingUtil.IabResult;
import com.valsarex.limeiptw.InAppBillingUtil.Inventory;
import com.valsarex.limeiptw.Preferences.FavoritsPreferences;
import com.valsarex.limeiptw.Search.SearchController;
import com.valsarex.limeiptw.Search.SearchMng;
import com.valsarex.limeiptw.Search.SearchRunnable;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimerTask;

/**
 * Serves as the host for the fragment's callbacks, giving it the channel map, the result ids and
 * favourite operations, and also receives purchase-update broadcasts.
 */
public class SearchableActivity extends AppCompatActivity implements ChannelsBaseFragment.IFreshChannelsFragment, ChannelsBaseFragment.IFavControl, IabBroadcastReceiver.IabBroadcastListener {

    public static final String SEARCHABLE_ACTIVITY = "SearchableActivity";

    private AdView adView;
    private com.yandex.mobile.ads.AdView mAdYandex;
    private View adBlock;

    private static final String TAG = "";
    private IabBroadcastReceiver mBroadcastReceiver;
    private IabHelper mHelper;
    /**
     * Stays false until billing reports a result, so the banners stay hidden until setup or the
     * inventory query decides otherwise.
     */
    private boolean showAd;

    /**
     * Hold the size codes read from BannerAds; the switches in onCreate map them to a block id or
     * a banner layout.
     */
    private int adYandexWidth, adMobWidth;
    FrameLayout adBanners;
    private View childLayout;

    /**
     * The same list object is returned by getIds, so it is cleared and refilled in place rather
     * than replaced, which keeps the fragment's reference current.
     */
    private List<Long> channels;
    private FavoritsPreferences favoritsPreferences;
    private FavController favController;
    private CustomTimer refreshOnlineTelecastsTimer;

    private FirebaseAnalytics firebaseAnalytics;

    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d(TAG, "Query inventory finished.");

            // Ignores a late result when no helper is set.
            if (mHelper == null) return;

            if (result.isFailure()){
                Log.d(TAG, "Failed to query inventory: " + result);
            } else {
                Log.d(TAG, "Query inventory was successful.");
                // Ads show only when the global hide flag is off and no owned purchase matches the
                // removal SKU pattern; for example, with the flag off and a matching purchase
                // owned, showAd becomes false and updateAdUI removes the banners.
                showAd = !(DataUtils.isHeadenAds || inv.hasOwnedPurchasesFilterSku(getString(R.string.rem_ad_purchase_regex)));
                // Shares the same decision with the video-ad preferences so both kinds of ad
                // agree.
                VideoAdsPrefs.getInstance().setShowVideoAd(showAd);
                updateAdUI(getResources().getConfiguration());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        EventUtils.fireCrashLogEvent(firebaseAnalytics, SEARCHABLE_ACTIVITY, "begin onCreate");

        // A null channel map means the shared data this screen needs is absent, so the launch
        // intent is started with NEW_TASK and CLEAR_TASK to rebuild the whole task, and this
        // activity finishes without setting anything else up.
        if(Channels.getInstance().getChannels() == null) {
            Intent startIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startIntent);
            finish();
        } else {

            setContentView(R.layout.activity_searchable);

            adBlock = findViewById(R.id.adBlock);
            mAdYandex = (com.yandex.mobile.ads.AdView) findViewById(R.id.banner_view);
         //Блок получение настроек
            adBanners = findViewById(R.id.adBanners);
            BannerAds banner = BannerAds.getInstance();
            adYandexWidth = banner.getPortYandex();
            adMobWidth = banner.getPortAdMobs();
            // Converts 10 dp to pixels; at a density of 2.0 this gives 20 px.
            int paddingPx = (int) (10 * getResources().getDisplayMetrics().density);

            // Either flag is enough to add left padding, whatever the current orientation.
            if (banner.getPaddingLand() || banner.getPaddingPort()) {
                adBanners.setPadding(paddingPx, 0, 0, 0);
            }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only codes 0 and 1 assign a block id; any other code leaves the view as the layout
            // defines it.
            switch (adYandexWidth){
                case 0:
                    mAdYandex.setBlockId("");
                    break;
                case 1:
                    mAdYandex.setBlockId("");
                    break;
            }

            // Codes 0 to 3 choose fixed banner sizes; any other value, negatives included, falls
            // to the smart banner and drops the padding set above.
            switch (adMobWidth){
                case 0:
                    // Inflating with a non-null root attaches the chosen banner layout inside the
                    // adView container.
                    childLayout = inflater.inflate(R.layout.in_adview_banner, (ViewGroup) findViewById(R.id.adView));
                    break;
                case 1:
                    childLayout = inflater.inflate(R.layout.in_adview_large_banner, (ViewGroup) findViewById(R.id.adView));
                    break;
                case 2:
                    childLayout = inflater.inflate(R.layout.in_adview_full_banner, (ViewGroup) findViewById(R.id.adView));
                    break;
                case 3:
                    childLayout = inflater.inflate(R.layout.in_adview_leaderboard, (ViewGroup) findViewById(R.id.adView));
                    break;
                default:
                    adBanners.setPadding(0, 0, 0, 0);
                    childLayout = inflater.inflate(R.layout.in_adview_large_smart_banner, (ViewGroup) findViewById(R.id.adView));
                    break;
            }
         adBanners.addView(childLayout);

         // Активируем и заверщаем ассинхорноо биллинг клиента
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    byte[] ololo = new byte[]{};
                    byte[] lol = new byte[]{};

                    // The first decoded result also serves as the key for the second decode, and
                    // the returned key is the second result followed by the first.
                    String oko = Encryption.decode(ololo, "");

                    String wtf = Encryption.decode(lol, oko);
                    return wtf + oko;
                }

                @Override
                protected void onPostExecute(String s) {

                    // This is where mHelper is assigned; the broadcast receiver is registered only
                    // after a successful setup, so receivedBroadcast finds a helper already in
                    // place.
                    mHelper =  new IabHelper(SearchableActivity.this,s);
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            Log.d(TAG, "Setup finished.");

                            // When billing cannot be set up, purchases cannot be checked, so ads
                            // are shown.
                            if (!result.isSuccess()) {
                                Log.d(TAG, "Problem setting up In-app Billing: " + result);
                                showAd = true;
                                updateAdUI(getResources().getConfiguration());
                            } else if(mHelper != null) {
                                Log.d(TAG, "Setup successful.");

                                // Registration happens only on success; onDestroy unregisters only
                                // when the receiver field is set.
                                mBroadcastReceiver = new IabBroadcastReceiver(SearchableActivity.this);
                                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                                registerReceiver(mBroadcastReceiver, broadcastFilter);

                                try {
                                    // If a query is already in progress, showAd keeps its current
                                    // value and that query's listener decides; an
                                    // IllegalStateException instead falls back to showing ads.
                                    mHelper.queryInventoryAsync(false, null,null, queryInventoryFinishedListener);
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                } catch (IllegalStateException e){
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                    showAd = true;
                                    updateAdUI(getResources().getConfiguration());
                                }
                            }
                        }
                    });
                }
            }.execute();


            favoritsPreferences = new FavoritsPreferences(this);
            // The controller works over the favourites list held by FavTempData, which onResume
            // refills each time.
            favController = new FavController(FavTempData.getInstance().getFavs());

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

        /* настраиваем View SearchManager */
            SearchView sView = findViewById(R.id.search_view);
            sView.setSubmitButtonEnabled(true);
        /* получаем SearchManager */
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        /* связываем SearchManager с вашей Searchable activity */
            sView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // A query in the launching intent is only shown in the field here, without submitting;
            // the search itself runs from onResume.
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            if(query != null) {
                sView.setQuery(query, false);
            }

            channels = new ArrayList<>();

            FragmentManager fm = getSupportFragmentManager();
            // Looks up the fragment by tag so that after the activity is recreated the existing
            // fragment is reused instead of a second one being added.
            fragment = (SearchChannelsFragment) fm.findFragmentByTag(FRG_TAG);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            if (fragment == null) {
                fragment = SearchChannelsFragment.newInstance(FRG_ID, "");
                fragmentTransaction.add(R.id.container, fragment, FRG_TAG).commit();
            } else if (fragment.isDetached()) {
                fragmentTransaction.attach(fragment);
            }

            refreshOnlineTelecastsTimer = new CustomTimer();

            // The callback may run on a search thread, so the list update and refresh are moved to
            // the UI thread, where the fragment reads the list.
            iSearchResultListener = new SearchController.ISearchResultListener() {
                @Override
                public void callback(final List<Long> channelsIds) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            channels.clear();
                            channels.addAll(channelsIds);
                            fragment.refreshFragment();
                        }
                    });
                }
            };

            SearchController.getInstance().addISearchResultListener(iSearchResultListener);
            // Makes the first onResume run handleIntent on the launching intent.
            startSearch = true;
        }
    }

    /**
     * When showAd is set, it shows the ad block and requests both banners; the Yandex view becomes
     * visible only once its ad loads. Otherwise it hides and destroys both views, but only if both
     * exist.
     */
    private void updateAdUI(Configuration config){
        if (showAd) {
            adBlock.setVisibility(View.VISIBLE);
            adView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            //Слушатель процесса загрузка реклами
            mAdYandex.setAdEventListener(new AdEventListener() {
                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                }
                @Override
                public void onAdLoaded() {
                    mAdYandex.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdClosed() {
                }
                @Override
                public void onAdLeftApplication() {
                }
                @Override
                public void onAdOpened() {
                }
            });
            mAdYandex.loadAd(adRequest);

            adView.setVisibility(View.VISIBLE);
            com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("")
                    .build();
            adView.loadAd(request);
        } else if (adView != null && mAdYandex != null){
            // Posting queues the teardown on the view's UI message queue, whichever thread called
            // updateAdUI.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                    adBlock.setVisibility(View.GONE);
                    adView.destroy();
                    mAdYandex.setVisibility(View.GONE);
                    mAdYandex.destroy();
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private boolean startSearch = false;

    @Override
    protected void onNewIntent(Intent intent) {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, SEARCHABLE_ACTIVITY, "begin onNewIntent");
        // Replacing the stored intent lets onResume, which follows onNewIntent, read the new query
        // through getIntent.
        setIntent(intent);
        startSearch = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventUtils.fireCrashLogEvent(firebaseAnalytics, SEARCHABLE_ACTIVITY, "begin onResume");

        if (adView != null) {
            adView.resume();
        }

        if (mAdYandex != null) {
            mAdYandex.resume();
        }

        // Rebuilds both favourite lists on every resume. Saved ids still in the channel map become
        // active favourites and the rest are kept as inactive so they are not lost; for example,
        // saved {"5","9"} with only channel 5 present gives favourite 5 and inactive 9.
        FavTempData.getInstance().clearFavs();
        FavTempData.getInstance().clearInactiveFavs();

        for (String strId : favoritsPreferences.read()) {
            Long id = Long.valueOf(strId);
            if (Channels.getInstance().getChannels().keySet().contains(id)) {
                FavTempData.getInstance().addFav(id);
            } else {
                FavTempData.getInstance().addInactiveFav(id);
            }
        }

        // The task runs on the timer's worker thread; the timer is started on each resume and
        // stopped in onPause.
        refreshOnlineTelecastsTimer.start(new TimerTask() {
            @WorkerThread
            @Override
            public void run() {
                findAndRefreshTlsView();
            }
        });

        // The flag is cleared first so that later resumes without a new intent do not repeat the
        // search.
        if (startSearch) {
            startSearch = false;
            handleIntent(getIntent());
        }
    }

    /**
     * Recomputes the current telecast position only for channels that have a programme and whose
     * telecasts for the current day are in the loaded state, then refreshes the fragment on the UI
     * thread.
     */
    private void findAndRefreshTlsView(){

        for (Channel ch : Channels.getInstance().getChannels().values()) {
            if (ch.withTvProgram() && ch.getProgrammTelecastLoadedState(DayData.getInstance().getCurDay().longValue()).equals(PrgTlsDateProtect.STATE_LOADED)) {
                ch.findTlsTodayOnlinePos();
            }
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // Update View
                if (fragment != null){
                    fragment.refreshFragment();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, SEARCHABLE_ACTIVITY, "begin onPause");

        // A LinkedHashSet removes duplicates and keeps order, active ids first; for example,
        // active [3,7] and inactive [7,12] are saved as "3","7","12".
        LinkedHashSet<String> data = new LinkedHashSet<>();

        for (Long favId : favController.getList()) {
            data.add(String.valueOf(favId));
        }

        for (Long inactiveFavId : FavTempData.getInstance().getInactiveFavs()) {
            data.add(String.valueOf(inactiveFavId));
        }
        favoritsPreferences.write(data);

        // Stops background refreshes while the screen is not visible.
        refreshOnlineTelecastsTimer.stop();

        if (adView != null) {
            adView.pause();
        }

        if (mAdYandex != null) {
            mAdYandex.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, SEARCHABLE_ACTIVITY, "begin onDestroy");

        // Unregisters from the singleton so it no longer calls back into this destroyed activity.
        if (iSearchResultListener != null) {
            SearchController.getInstance().removeISearchResultListener(iSearchResultListener);
        }

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        if (adView != null) {
            adView.destroy();
        }

        if (mAdYandex != null){
            mAdYandex.destroy();
        }

        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        // Clears and redraws before searching so old results are not shown; an intent that is not
        // ACTION_SEARCH leaves the list empty.
        channels.clear();
        fragment.refreshFragment();

        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        /* выполняем поисковый запрос */
            doMySearch(query);
        }
    }

    private SearchChannelsFragment fragment;
    private SearchController.ISearchResultListener iSearchResultListener;

    private void doMySearch(final String query) {
        // Returns at once; results arrive later through iSearchResultListener.
        SearchMng.getInstance().start(new SearchRunnable(query));
    }

    @Override
    public LinkedHashMap<Long, Channel> getChannels() {
        return Channels.getInstance().getChannels();
    }

    /**
     * Only the FRG_ID group is backed by data; any other group gets null.
     */
    @Override
    public List<Long> getIds(int group) {
        switch (group) {
            case FRG_ID:
                return channels;
        }
        return null;
    }

    @Override
    public ChannelsBaseFragment.IFavOperations getFavOperations() {
        // Each call returns a new adapter that passes every operation to favController.
        return new ChannelsBaseFragment.IFavOperations() {
            @Override
            public void addFav(long channelId) {
                favController.addFav(channelId);
            }
            @Override
            public void removeFav(long channelId) {
                favController.removeFav(channelId);
            }
            @Override
            public boolean contains(long channelId) {
                return favController.contains(channelId);
            }
            @Override
            public boolean isEmpty() {
                return favController.isEmpty();
            }
            @Override
            public void addNotifyFavsChangedReceiver(FavController.INotifyDataSetChangedReceiver ireceiver) {
                favController.addNotifyDataSetChangedReceiver(ireceiver);
            }
            @Override
            public void removeNotifyFavsChangedReceiver(FavController.INotifyDataSetChangedReceiver ireceiver) {
                if (favController != null) {
                    favController.removeNotifyDataSetChangedReceiver(ireceiver);
                }
            }
        };
    }

    /**
     * FRG_TAG finds the fragment again after recreation, and FRG_ID is both the group passed to
     * newInstance and the group getIds answers.
     */
    private static final String FRG_TAG = "SEARCH";
    private static final int FRG_ID = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When up-navigation would leave this task, a new back stack is built from the
                // parent chain; otherwise it navigates up within the current task.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        EventUtils.fireCrashLogEvent(firebaseAnalytics, SEARCHABLE_ACTIVITY, "begin onConfigurationChanged");

        // The current banner is destroyed before updateAdUI reloads or hides the ads for the new
        // configuration.
        if (adView != null){
            adView.destroy();
        }

        updateAdUI(newConfig);
    }

    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(false, null,null, queryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        } catch (IllegalStateException e){
            FirebaseCrash.report(e);
            e.printStackTrace();
            showAd = true;
            updateAdUI(getResources().getConfiguration());
        }
    }
}
