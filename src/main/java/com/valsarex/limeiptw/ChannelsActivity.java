/*
 * Hosts the two-tab channel list (all channels and favourites), the banner ad and the main menu.
 * onResume rebuilds the favourite sets from preferences and refills the region-filtered
 * all-channels list. It then refreshes every ChannelsBaseFragment child and starts a timer whose
 * worker task recomputes each loaded channel's current telecast and refreshes again on the UI
 * thread. Fragments read their id lists and favourite operations back through the
 * IFreshChannelsFragment and IFavControl callbacks. onPause saves favourites and the selected tab
 * and stops the timer, so it must stay paired with onResume.
 */
package com.valsarex.limeiptw;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsarex.limeiptw.ChangeDay.TimerChangeDayMng;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.FavTempData;
import com.valsarex.limeiptw.Data.PacksSubs;
import com.valsarex.limeiptw.Data.PrgTlsDateProtect;
import com.valsarex.limeiptw.Data.Regionals;
import com.valsarex.limeiptw.Person.PersonTextActivity;
import com.valsarex.limeiptw.Preferences.FavoritsPreferences;
import com.valsarex.limeiptw.Preferences.LastOpenPreferencesScreen;
import com.valsarex.limeiptw.PrivacyPolicy.PrivacyPolicyTextActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimerTask;

/**
 * The main screen: the "all channels" and "favourites" tabs, the AdMob banner and the app menu.
 */
public class ChannelsActivity extends AppCompatActivity implements ChannelsBaseFragment.IFreshChannelsFragment, ChannelsBaseFragment.IFavControl {

    /**
     * Screen name sent with every crash-log event this activity fires.
     */
    public static final String CHANNELS_ACTIVITY = "ChannelsActivity";

    /**
     * Pager page indexes, which are also the group ids that fragments pass back to getIds.
     */
    private static final int ALL_CHANNELS_ID = 0;
    private static final int FAV_CHANNELS_ID = 1;

    private AdView adView;
    private ViewPager viewPager;

    /**
     * The same list object is handed to the fragment through getIds and is cleared and refilled in
     * place on each resume, never replaced, so the fragment keeps seeing current data.
     */
    private List<Long> allChannels;
    private FavoritsPreferences favoritsPreferences;
    /**
     * Built from FavTempData's favourites at creation; onPause saves this controller's list as the
     * active favourites.
     */
    private FavController favController;
    private LastOpenPreferencesScreen lastOpenPreferencesScreen;
    /**
     * Started in onResume and stopped in onPause, so the periodic telecast refresh runs only while
     * the screen is in front.
     */
    private CustomTimer refreshOnlineTelecastsTimer;
    private TimerChangeDayMng timerChangeDayMng;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        EventUtils.fireCrashLogEvent(firebaseAnalytics, CHANNELS_ACTIVITY, "begin onCreate");

        // Without a channel list there is nothing to show. The launcher activity is started on a
        // fresh, cleared task, and this one finishes before inflating anything. Calling finish()
        // inside onCreate goes straight to onDestroy, which is why onDestroy null-checks adView.
        if (Channels.getInstance().getChannels() == null) {
            Intent startIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_channels);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        allChannels = new ArrayList<>();
        favoritsPreferences = new FavoritsPreferences(this);
        favController = new FavController(FavTempData.getInstance().getFavs());
        lastOpenPreferencesScreen = new LastOpenPreferencesScreen(this);
        refreshOnlineTelecastsTimer = new CustomTimer();
        timerChangeDayMng = new TimerChangeDayMng();

        final String[] titles = {getString(R.string.channels_tab_all), getString(R.string.channels_tab_favorites)};

        viewPager = findViewById(R.id.pager);
        // The pager calls getItem only when it first needs a page; the fragment manager keeps the
        // created fragments, so later updates go through refreshFragments rather than the adapter.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == ALL_CHANNELS_ID) {
                    return ChannelsFragment.newInstance(ALL_CHANNELS_ID, titles[position]);
                }
                return FavChannelsFragment.newInstance(FAV_CHANNELS_ID, titles[position]);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Restores the pager index that onPause stored.
        viewPager.setCurrentItem(lastOpenPreferencesScreen.getLastOpen());

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        adView = findViewById(R.id.adView);
        // The banner loads only when the video-ad flag is explicitly TRUE (null counts as false)
        // and ads are not hidden. Otherwise GONE makes it take no space.
        if (Boolean.TRUE.equals(VideoAdsPrefs.getInstance().isShowVideoAd()) && !DataUtils.isHeadenAds) {
            adView.setAdListener(AdMobUtils.getInstance().getAdListener(this));
            adView.loadAd(AdMobUtils.getInstance().getAdRequest());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventUtils.fireCrashLogEvent(firebaseAnalytics, CHANNELS_ACTIVITY, "begin onStart");
        timerChangeDayMng.start();
    }

    @Override
    protected void onStop() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, CHANNELS_ACTIVITY, "begin onStop");
        timerChangeDayMng.stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventUtils.fireCrashLogEvent(firebaseAnalytics, CHANNELS_ACTIVITY, "begin onResume");

        adView.resume();

        // Both sets are rebuilt from scratch. Each saved id goes to the active set if that channel
        // exists now, or else to the inactive set. onPause writes the inactive set back, so
        // favourites for absent channels survive.
        FavTempData.getInstance().clearFavs();
        FavTempData.getInstance().clearInactiveFavs();

        for (String strId : favoritsPreferences.read()) {
            // Long.valueOf throws NumberFormatException if a stored string is not a number.
            Long id = Long.valueOf(strId);
            if (Channels.getInstance().getChannels().keySet().contains(id)) {
                FavTempData.getInstance().addFav(id);
            } else {
                FavTempData.getInstance().addInactiveFav(id);
            }
        }

        // The all-channels tab: channels of no region and of the region chosen in Settings; "0" lists them all.
        allChannels.clear();
        String region = Regionals.getInstance().getIdRegional();
        for (Channel ch : Channels.getInstance().getChannels().values()) {
            // For example, with region "5" a channel with code 0 or 5 is kept and one with code 7
            // is dropped; with region "0" all are kept. A null region keeps only channels with
            // code 0.
            if (ch.getRegionCode() == 0 || "0".equals(region) || String.valueOf(ch.getRegionCode()).equals(region)) {
                allChannels.add(ch.getId());
            }
        }
        // Redraws the tabs with the rebuilt lists right away instead of waiting for the timer
        // task.
        refreshFragments();
        // Subscriptions is offered once a paid channel's screen has loaded the packs.
        invalidateOptionsMenu();

        // The task runs off the UI thread, so it must not touch views directly;
        // findAndRefreshTlsView posts the redraw.
        refreshOnlineTelecastsTimer.start(new TimerTask() {
            @WorkerThread
            @Override
            public void run() {
                findAndRefreshTlsView();
            }
        });
    }

    /**
     * Recomputes the on-air telecast only for channels that have a programme whose listing for the
     * current day is fully loaded. The fragment refresh is posted to the UI thread because views
     * may be touched only there.
     */
    private void findAndRefreshTlsView() {

        for (Channel ch : Channels.getInstance().getChannels().values()) {
            if (ch.withTvProgram() && ch.getProgrammTelecastLoadedState(DayData.getInstance().getCurDay().longValue()).equals(PrgTlsDateProtect.STATE_LOADED)) {
                ch.findTlsTodayOnlinePos();
            }
        }

        runOnUiThread(new Runnable() {
            public void run() {
                refreshFragments();
            }
        });
    }

    /**
     * getFragments can also list fragments of other types, so only ChannelsBaseFragment pages are
     * refreshed.
     */
    private void refreshFragments() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelsBaseFragment) {
                ((ChannelsBaseFragment) fragment).refreshFragment();
            }
        }
    }

    @Override
    protected void onPause() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, CHANNELS_ACTIVITY, "begin onPause");

        // LinkedHashSet keeps insertion order and drops duplicates, so active favourites keep
        // their order and come before inactive ones, and any id is written once.
        LinkedHashSet<String> data = new LinkedHashSet<>();

        for (Long favId : favController.getList()) {
            data.add(String.valueOf(favId));
        }

        for (Long inactiveFavId : FavTempData.getInstance().getInactiveFavs()) {
            data.add(String.valueOf(inactiveFavId));
        }
        favoritsPreferences.write(data);

        // Read back by onCreate's setCurrentItem the next time the screen is created.
        lastOpenPreferencesScreen.setLastOpenPos(viewPager.getCurrentItem());

        refreshOnlineTelecastsTimer.stop();

        adView.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, CHANNELS_ACTIVITY, "begin onDestroy");

        // adView is null when onCreate returned early for missing channel data.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public LinkedHashMap<Long, Channel> getChannels() {
        return Channels.getInstance().getChannels();
    }

    /**
     * allChannels is returned as the live list, not a copy; any group id other than the two pages
     * gives null.
     */
    @Override
    public List<Long> getIds(int group) {
        switch (group) {
            case ALL_CHANNELS_ID:
                return allChannels;
            case FAV_CHANNELS_ID:
                return favController.getList();
        }
        return null;
    }

    @Override
    public ChannelsBaseFragment.IFavOperations getFavOperations() {
        // Each call builds a new wrapper object, but all of them delegate to the same
        // FavController, so a fragment's changes land in the list that onPause saves.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_channels, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden until PacksSubs has packs; the invalidateOptionsMenu call in onResume re-runs
        // this check.
        menu.findItem(R.id.action_subscriptions).setVisible(PacksSubs.getInstance().getPacks() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchableActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_subscriptions:
                startActivity(new Intent(this, SubscriptionsActivity.class));
                return true;
            case R.id.action_registration:
                startActivity(new Intent(this, RegistrationActivity.class));
                return true;
            case R.id.action_promo:
                startActivity(new Intent(this, PromoActivity.class));
                return true;
            case R.id.action_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyTextActivity.class));
                return true;
            case R.id.action_person:
                startActivity(new Intent(this, PersonTextActivity.class));
                return true;
            case R.id.action_share:
                // The subject and text come from ShareApp and stay null if the playlist set none.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareApp.getInstance().getSubject());
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareApp.getInstance().getText());
                startActivity(Intent.createChooser(shareIntent, getString(R.string.channels_menu_share)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
