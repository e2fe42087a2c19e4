/*
 * Hosts playback of one channel. It resolves the channel from an id in the launch intent or the
 * saved state, tracks which telecast is playing (a day date plus a position in that day's
 * programme) and whether it is live, and builds the stream path that the player fragment reads
 * back through getPath. On free channels, before the player starts, it walks a queue of video ads
 * through initSwitchAd, switchAd, failShowAd and successShowAd, and it calls startPlayer only when
 * the queue position becomes null. Billing setup and inventory queries set showAd, which decides
 * whether the banner block is shown. Day-change, programme-load and timer callbacks recompute the
 * online and last-archive positions and notify the registered receivers, while fullscreen toggling
 * drives orientation requests and system-bar hiding through a handler.
 */
package com.valsarex.limeiptw;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.crashlytics.android.Crashlytics;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsarex.limeiptw.ChangeDay.ChangeDayMng;
import com.valsarex.limeiptw.ChangeDay.TimerChangeDayMng;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.PacksSubs;
import com.valsarex.limeiptw.Data.PrgTlsDateProtect;
import com.valsarex.limeiptw.Data.Subscription;
import com.valsarex.limeiptw.Data.Telecast;
import com.valsarex.limeiptw.InAppBillingUtil.IabBroadcastReceiver;
import com.valsarex.limeiptw.InAppBillingUtil.IabHelper;
import com.valsarex.limeiptw.InAppBillingUtil.IabResult;
import com.valsarex.limeiptw.InAppBillingUtil.Inventory;
import com.valsarex.limeiptw.InAppBillingUtil.Purchase;
import com.valsarex.limeiptw.VideoAdKinds.VideoAd;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdAppodeal;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdImaSdk;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdYandexSdk;
import com.valsarex.limeiptw.VideoPlayer.ExoVideoPlayer.ExoVideoPlayerFragment;
import com.valsarex.limeiptw.VideoPlayer.IEventReceiverManager;
import com.valsarex.limeiptw.VideoPlayer.ITelecastData;
import com.valsarex.limeiptw.VideoPlayer.NativeVideoPlayer.NativeVideoPlayerFragment;
import com.valsarex.limeiptw.VideoPlayer.VideoPlayerFragment;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collaborators that hold this activity as one of the implemented interface types read the
 * played-telecast state from it and report fullscreen, purchase and ad-completion events back to
 * it.
 */
public class VideoViewActivity extends FragmentActivity implements IVideoViewActData, IVideoView, IabBroadcastReceiver.IabBroadcastListener,
        TelecastSwithFragment.ITelecastSwitchFrg, ITelecastData, SubsPacksFragment.ISubPack, IEventReceiverManager,
        YandexAdFragment.IAdVideo {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. CHANNEL_ID is also the
     * intent extra that onCreate reads on a first launch.
     */
    public static final String ENTER_FLS_DATE = "ENTER_FLS_DATE";
    public static final String CHANNEL_ID = "CHANNEL_ID";

    public static final String PATH = "PATH";
    private static final String PLAYLIST_SELECTED = "PLAYLIST_SELECTED";
    private static final String SCROLL_TO_PRE_LIVE = "SCROLL_TO_PRE_LIVE";
    private static final String IMA_EVENT = "ima event";
    public static final String VIDEO_VIEW_ACTIVITY = "VideoViewActivity";
    /**
     * Static, so the flag survives the activity being recreated by the orientation request in
     * onToggleFullscreen. onResume reads it to apply toFullscreen or fromFullscreen again to the
     * new views.
     */
    public static boolean fullscreen_state = false;
    /**
     * Read from preferences in every onCreate. When true, updateAdUI enters fullscreen at once in
     * landscape, and playTelecast toggles fullscreen whenever a telecast is chosen.
     */
    public static boolean selectedModeTV = false;
    public static final String PLAYER_SET_URL = "PLAYER_SET_URL";
    public static final String ONL_INIT_VIDEO_AD = "ONL_INIT_VIDEO_AD";
    public static final String AD_STATE_POS = "AD_STATE_POS";
    public static final String TLS_PLAYED_DAY_DATE = "TLS_PLAYED_DAY_DATE";
    public static final String TLS_PLAYED_POS = "TLS_PLAYED_POS";
    private static final String TELECAST_IS_LIVE = "TELECAST_IS_LIVE";
    private static String TAG = "VIDEO_VIEW_ACTIVITY_TAG";
    /* контейнер баннеров */
    FrameLayout adBanners;
    /* id канала */
    private long channelId;
    /**
     * Stream address that the player reads through getPath. It holds the live path for the online
     * telecast and an archive HLS index address for archive telecasts, and it is null when an
     * archive telecast's duration cannot be computed.
     */
    public String path;
    /* нужна ли прокрутка программы к текущей трансляции */
    private boolean scrollToPreLive;
    /* выбран ли режим низкой скорости соединения */
    public boolean selectedSpeedConnection;
    private FragmentManager fragmentManager;
    /* контейнер фрагментов видеоплеера и видеорекламы */
    private View videoLayout;
    /* вью загрузки рекламы*/
    private ViewGroup adUiContainer;
    private Button buttonSkip;
    private ProgressBar pgAd;
    private FrameLayout placeholder;
    private View videoContainer;
    private AdView adView;
    /* особенности системы, влияющие на скрытие панелей */
    private Set<String> propertiesOS = null;


    private ChangeDayMng.IChangeCurDayListener changeCurDayReceiver;

    private TimerChangeDayMng timerChangeDayMng;


    private Channel.IChangePrgTlsListener changePrgTlsListener;


    /**
     * The only message code that handlerHideBar acts on. hideNavigationBar posts it immediately
     * and again with a delay.
     */
    private final int HIDE_BARS = 0;


    /**
     * Guarded by its own monitor because onChangeTlsPlayed runs on worker threads (init thread,
     * day change, telecast timer) while receivers are added and removed from other threads.
     */
    private final List<IChangeTlsPlayedReceiver> changeTlsPlayedReceivers = new ArrayList<>();

    /**
     * Owns the IMA ads loader created by requestAds. It is destroyed on pause, when the load
     * watchdog fires, and before every new ad in destroyAllVideoAds.
     */
    private AdsLoadersMng adsLoadersMng;

    /**
     * Process-wide holder of the current IMA AdsManager, shared by the ad event listeners, the
     * skip button and the lifecycle methods.
     */
    private AdsManagerWrapper adsManagerWrapper;

    /**
     * Watchdog for an IMA ad request. If neither the loaded callback nor the load-error callback
     * cancels it in time, it hides the ad views and moves on to the next ad.
     */
    private Timer adBugtimer;

    /**
     * Loaded-state listeners keyed by programme day date, so that each one can later be removed
     * from the channel with the same date. A second put for the same date replaces the stored
     * listener.
     */
    private final LinkedHashMap<Long, PrgTlsDateProtect.IChangeLoadedStateListener> loadedStateListeners = new LinkedHashMap<>();

    /* находится ли сейчас у зрителя онлайновая трансляция */
    private boolean telecastIsOnline;

    /* трансляция, которая сейчас воспроизводится*/
    private Long tlsPlayedDayDate;
    /**
     * Index into the programme of tlsPlayedDayDate. It is null until a telecast has been resolved,
     * for example on a first launch before initSetup has run.
     */
    private Integer tlsPlayedPos;

    private FirebaseAnalytics firebaseAnalytics;

    private IabHelper mHelper;
    /**
     * Index into the VideoAdsPrefs online queue (and, on the next line, the archive queue) of the
     * next ad to try. Null means there is nothing left to try, so initSwitchAd starts the player.
     * Both are saved together as a two-element list.
     */
    private Integer adOnlStatePos;
    private Integer adArchStatePos;

    IUpdateSkipButtonListener updateSkipButtonListener;
    private IAfterAdVideoListener iAfterAdVideoListener;
    /**
     * Chooses which queue the current ad sequence walks. It is fixed when a sequence starts (in
     * onCreate or playTelecast), so changing between live and archive while an ad is running does
     * not switch queues.
     */
    private boolean onlInitVideoAd;
    private IabBroadcastReceiver mBroadcastReceiver;

    /* возможность показывать рекламу на устройстве*/
    private boolean showAd;
    private com.yandex.mobile.ads.AdView mAdYandex;
    /**
     * Banner size codes from BannerAds for the orientation at creation time. The switches in
     * onCreate map them to concrete banner sizes.
     */
    private int adYandexWidth;
    private int adMobWidth;
    private View adBlock;
    private View childLayout;

    /**
     * Only carried through the saved state in this activity.
     */
    private boolean playlistSelected;
    /**
     * Ticks once per second while the custom skip button of a non-skippable IMA ad counts down. It
     * is cancelled on pause or when the count reaches zero.
     */
    private Timer skipTimer;
    /**
     * Time in milliseconds when fullscreen was last entered, or -1 if it has not been entered yet.
     * onToggleFullscreen uses it to require a minimum stay in fullscreen before showing an exit
     * interstitial.
     */
    private long enterFlsDate;
    /**
     * Notified by onBackPressed just before the back key takes the screen out of fullscreen.
     */
    public interface IEventReceiver {
        void fromFullscreen();
    }
    /* обозреватели события - переключение из полноэкранного режима а обычный. */
    private List<IEventReceiver> eventReceivers = new ArrayList<>();


    /**
     * Created during activity construction, so it handles messages on the main looper. It hides
     * the system bars only while fullscreen_state is true.
     */
    private final Handler handlerHideBar = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            // A delayed HIDE_BARS message that arrives after fullscreen was left is ignored, so
            // the bars are not hidden in normal mode.
            if (msg.what == HIDE_BARS && fullscreen_state) {
                View decorView = getWindow().getDecorView();
                int uiOptions;
                // These two flags exist on every supported level. The checks below add the newer
                // flags only where the platform provides them.
                uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 on
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19 on
                    // Non-sticky immersive mode keeps the bars hidden until the user swipes. The
                    // swipe then clears SYSTEM_UI_FLAG_FULLSCREEN, which the listener in
                    // hideNavigationBar reacts to.
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 on
                    // A null or empty feature set means no exceptions, so both layout flags are
                    // set. When the stored set names the status-bar or navigation-bar feature, the
                    // matching layout flag is skipped and content is not laid out under that bar.
                    if (propertiesOS == null || propertiesOS.isEmpty() ||
                            !propertiesOS.contains(getResources().getString(R.string.value_system_features_not_hiding_status_bar))) {
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    }
                    if (propertiesOS == null || propertiesOS.isEmpty() ||
                            !propertiesOS.contains(getResources().getString(R.string.value_system_features_not_hiding_nav_bar))) {
                        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    }
                }
                decorView.setSystemUiVisibility(uiOptions);
                result = true;
            }
            return result;
        }
    });


    @Override
    public void onBackPressed() {
        // In fullscreen the back key only leaves fullscreen. Receivers are notified first, then
        // the normal toggle runs, which may show an exit interstitial.
        if (fullscreen_state) {
            for(IEventReceiver receiver: eventReceivers) {
                receiver.fromFullscreen();
            }
            onToggleFullscreen();
        } else {
            super.onBackPressed();
            // Passing 0 for both animations removes the transition when leaving the screen.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);


        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        EventUtils.fireCrashLogEvent(firebaseAnalytics, VIDEO_VIEW_ACTIVITY, "begin onCreate");
        // The channel list has not been loaded in this process. The app's launcher activity is
        // restarted in a fresh task, and onCreate returns before any getChannel call, which would
        // otherwise read a null map.
        if (Channels.getInstance().getChannels() == null) {
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK  | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        /* при первом запуске предыдущая ориентация сбрасывается */
        if (savedState == null) {
            VideoViewActOrient.getInstance().resetPrevOrient();
        }
        // exitFromFullscreen stores LANDSCAPE just before forcing portrait, so on the recreated
        // activity this releases the forced orientation and lets the sensor rotate the screen
        // again.
        if (VideoViewActOrient.getInstance().getPrevOrient() == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        /* окно без заголовка */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_view);
        final Window win = getWindow();
        /* не гасить экран во время просмотра */
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Restores the playback and ad state after recreation, for example after the rotation
        // requested by a fullscreen toggle.
        if (savedState != null) {

            telecastIsOnline = savedState.getBoolean(TELECAST_IS_LIVE);
            playlistSelected = savedState.getBoolean(PLAYLIST_SELECTED);
            channelId = savedState.getLong(CHANNEL_ID);
            path = savedState.getString(PATH);
            scrollToPreLive = savedState.getBoolean(SCROLL_TO_PRE_LIVE);


            // Read as Serializable because the saved date may be null, which a primitive long
            // could not hold.
            tlsPlayedDayDate = (Long)savedState.getSerializable(TLS_PLAYED_DAY_DATE);
            ArrayList<Integer> tempTlsPlayedPos;

            tempTlsPlayedPos = savedState.getIntegerArrayList(TLS_PLAYED_POS);
            // The position is saved inside a one-element list so that a null position survives.
            // get(0) may itself return null.
            tlsPlayedPos = tempTlsPlayedPos != null ? tempTlsPlayedPos.get(0) : null;
            // The list holds [online position, archive position], and either element may be null.
            ArrayList<Integer> tempAdStatePos = savedState.getIntegerArrayList(AD_STATE_POS);
            adOnlStatePos = tempAdStatePos != null ? tempAdStatePos.get(0) : null;
            adArchStatePos = tempAdStatePos != null ? tempAdStatePos.get(1) : null;
            onlInitVideoAd = savedState.getBoolean(ONL_INIT_VIDEO_AD);
            playerSetUrl = savedState.getBoolean(PLAYER_SET_URL);
            enterFlsDate = savedState.getLong(ENTER_FLS_DATE);
        } else {
            // First launch: start on the live stream of today, with the played position unknown
            // until initSetup computes it and both ad queues at their first entry when they are
            // not empty.
            telecastIsOnline = true;
            playlistSelected = false;
            channelId = getIntent().getLongExtra(CHANNEL_ID, -1);
            // -1 is the default for a missing extra, so a launch without a channel id fails here
            // instead of on a later lookup.
            if (channelId == -1) {
                throw new RuntimeException("Channel_id_no_init");
            }
            path = getChannel().getLivePath();
            scrollToPreLive = true;
            tlsPlayedDayDate = DayData.getInstance().getCurDay().longValue();
            tlsPlayedPos = null;
            initDefaultOnlStatePos();
            initDefaultArchStatePos();
            // True here, since telecastIsOnline was just set, so the first ad sequence uses the
            // online queue.
            onlInitVideoAd = isTlsOnline();
            // Makes the next startPlayer that reuses an existing player fragment call playVideo.
            playerSetUrl = true;
            enterFlsDate = -1;
        }

        adBlock = findViewById(R.id.adBlock);
        mAdYandex = findViewById(R.id.banner_view);
        adBanners = findViewById(R.id.adBanners);
        /* размеры баннеров для текущей ориентации */
        final BannerAds banner = BannerAds.getInstance();

        // Banner sizes follow the orientation at creation. A rotation recreates the activity and
        // picks the other pair.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adYandexWidth = banner.getLandYandex();
            adMobWidth    = banner.getLandAdMobs();
        }else{
            adYandexWidth = banner.getPortYandex();
            adMobWidth    = banner.getPortAdMobs();
        }

        // 10 dp converted to pixels; at a density of 2.0 this gives 20 px of left padding.
        int paddingPx = (int)(10 * getResources().getDisplayMetrics().density);
        if(banner.getPaddingLand() || banner.getPaddingPort()){
            adBanners.setPadding(paddingPx, 0, 0, 0);
        }

        LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        /* размер баннера Яндекса */
        switch (adYandexWidth){
            case 0:
                mAdYandex.setBlockId("");
                mAdYandex.setAdSize(AdSize.BANNER_320x50);

                break;
            case 1:
                mAdYandex.setBlockId("");
                mAdYandex.setAdSize(AdSize.BANNER_320x100);

                break;
        }
       /* размер баннера AdMob */
        switch (adMobWidth){
            case 0:
                childLayout = inflater.inflate(R.layout.in_adview_banner, findViewById(R.id.adView));
                break;
            case 1:
                childLayout = inflater.inflate(R.layout.in_adview_large_banner, findViewById(R.id.adView));
                break;
            case 2:
                childLayout = inflater.inflate(R.layout.in_adview_full_banner, findViewById(R.id.adView));
                break;
            case 3:
                childLayout = inflater.inflate(R.layout.in_adview_leaderboard, findViewById(R.id.adView));
                break;
            default:
                adBanners.setPadding(0, 0, 0, 0);
                childLayout = inflater.inflate(R.layout.in_adview_large_smart_banner, findViewById(R.id.adView));
                break;
        }

        adBanners.addView(childLayout);

        /* открытый ключ In-app Billing собирается во время выполнения из частей */
        final byte[] one64 = new byte[]{
        };
        final byte[] one_1 = new byte[] {
        };
        final String one = Encryption.decode(one64, "");
        final String two = Encryption.decode(one_1, one);

        final String base64EncodedPublicKey = two + one;

        // Setup runs asynchronously. A failed setup falls back to showing banners, while a
        // successful one registers for purchase updates and queries the inventory, whose listener
        // sets showAd.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    showAd = true;
                    updateAdUI();
                    return;
                }
                // onDestroy nulls mHelper, so a setup callback that arrives after destruction does
                // nothing.
                if(mHelper != null) {
                    Log.d(TAG, "Setup successful.");
                    mBroadcastReceiver = new IabBroadcastReceiver(VideoViewActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);
                    try {
                        // An IabAsyncInProgressException is only logged and leaves showAd
                        // unchanged. An IllegalStateException, which is thrown when the helper is
                        // not set up, falls back to showing banners.
                        mHelper.queryInventoryAsync(false, null, null, queryInventoryFinishedListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                    catch (java.lang.IllegalStateException e) {
                        e.printStackTrace();
                        showAd = true;
                        updateAdUI();
                    }
                }
            }
        });

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        selectedModeTV = sharedPref.getBoolean(getString(R.string.pref_key_mode_tv), getResources().
                getBoolean(R.bool.default_value_mode_tv));
        selectedPlayer = sharedPref.getString(getString(R.string.pref_key_player),
                getString(R.string.default_value_player));
        selectedSpeedConnection = sharedPref.getBoolean(getString(R.string.pref_key_low_speed_connection),
                getResources().getBoolean(R.bool.default_value_low_speed_connection));

        // Null when nothing has been stored. handlerHideBar treats null as no feature exceptions.
        propertiesOS = sharedPref.getStringSet(getResources().getString(R.string.pref_key_system_features), null);


        fragmentManager = getSupportFragmentManager();
        videoLayout = findViewById(R.id.videoLayout);

        adUiContainer = findViewById(R.id.adUiContainer);
        adUiContainer.setVisibility(View.GONE);
        pgAd = findViewById(R.id.pgAd);
        placeholder = findViewById(R.id.placeholder);
        videoContainer = findViewById(R.id.video);
        // A black background for a playable channel, and a white one when the subscription packs
        // are shown instead.
        videoContainer.setBackgroundResource(getChannel().isAvailable() ? android.R.color.black : android.R.color.white);

        findTelecastsTimer = new CustomTimer();

        // Looked up by tag first so that a recreated activity does not add a second header
        // fragment. It is added only when the current layout has the headerVideo container.
        HeaderVideoFragment headerVideoFragment = (HeaderVideoFragment) fragmentManager.findFragmentByTag(HeaderVideoFragment.TAG);
        if (headerVideoFragment == null && findViewById(R.id.headerVideo) != null) {
            headerVideoFragment = new HeaderVideoFragment();
            fragmentManager.beginTransaction().add(R.id.headerVideo, headerVideoFragment, HeaderVideoFragment.TAG).commit();
        }

        // Runs only on a first launch and off the main thread. After recreation the restored state
        // already holds the played telecast.
        if (savedState == null && getChannel().withTvProgram()) {
            /* осуществляется лишь при первом запуске на данном канале*/
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    initSetup();
                }
            });
            initThread.start();
        }

        // When the current day changes, the archive and online positions are recomputed. A live
        // viewer follows today's online telecast, and an archive viewer whose day has left the
        // programme falls back to today's online telecast, or to nothing when no current day is
        // known. The telecast timer chain is then restarted.
        changeCurDayReceiver = new ChangeDayMng.IChangeCurDayListener() {
            @WorkerThread
            @Override
            public void callback() {
                getChannel().findTlsLastTodayArchivePos();
                onChangeTlsLastArchive();
                getChannel().findTlsTodayOnlinePos();
                onChangeTlsOnline();
                if (telecastIsOnline) {
                    AtomicLong curDay = DayData.getInstance().getCurDay();
                    if (curDay != null) {
                        tlsPlayedDayDate = curDay.longValue();
                        tlsPlayedPos = getChannel().getTlsTodayOnlinePos();
                        onChangeTlsPlayed();
                    }
                } else {
                    // Read once into a local so that the check and the lookup use the same value.
                    final Long loctlsPlayedDayDate = getTlsPlayedDayDate();
                    if (loctlsPlayedDayDate != null && !getChannel().existProgrammTelecast(loctlsPlayedDayDate)) {
                        AtomicLong curDay = DayData.getInstance().getCurDay();
                        if (curDay != null) {
                            tlsPlayedDayDate = curDay.longValue();
                            tlsPlayedPos = getChannel().getTlsTodayOnlinePos();
                        } else {
                            tlsPlayedDayDate = null;
                            tlsPlayedPos = null;
                        }
                        onChangeTlsPlayed();
                    }
                }
                // Stops any pending timer task before startFindTelecasts schedules the next one.
                if (findTelecastsTimer != null) {
                    findTelecastsTimer.stop();
                }
                startFindTelecasts();
            }
        };

        // The channel reports programme days as they are added or removed. For each added day it
        // registers a loaded-state listener that reruns initSetup when today's programme finishes
        // loading, and for each removed day it unregisters the stored listener.
        changePrgTlsListener = new Channel.IChangePrgTlsListener() {
            @WorkerThread
            @Override
            public void remove(final long date) {
                // May be null when no listener was stored for that date.
                final PrgTlsDateProtect.IChangeLoadedStateListener changeLoadedStateListener = loadedStateListeners.get(date);
                getChannel().removePrgTlsChangeLoadedStateListener(date, changeLoadedStateListener);
                loadedStateListeners.remove(date);
            }

            @WorkerThread
            @Override
            public void add(final long date) {
                PrgTlsDateProtect.IChangeLoadedStateListener changeLoadedStateListener = new PrgTlsDateProtect.IChangeLoadedStateListener() {
                    @WorkerThread
                    @Override
                    public void callback(long date, String state) {
                        // Only today's programme triggers initSetup, because the online and
                        // archive positions are computed for today.
                        if (state.equals(PrgTlsDateProtect.STATE_LOADED) && date == DayData.getInstance().getCurDay().longValue()) {
                            /*в этом случае необходима стразу прогрузка трансляций*/
                            initSetup();
                        }
                    }
                };
                getChannel().addPrgTlsChangeLoadedStateListener(date, changeLoadedStateListener);
                loadedStateListeners.put(date, changeLoadedStateListener);
            }
        };
        // Registered only for channels with a TV programme. onDestroy removes both registrations.
        if (getChannel().withTvProgram()) {
            ChangeDayMng.getInstance().addChangeCurDayReceiver(changeCurDayReceiver);
            getChannel().addChangePrgTlsListener(changePrgTlsListener);
        }

        // Logged once per opening of the channel, not again after recreation.
        if (getChannel().isAvailable() && savedState == null) {
            logEventOpenChannelOnlineTelecast();
        }


        adsLoadersMng = new AdsLoadersMng();

        adsManagerWrapper = AdsManagerWrapper.getInstance();

        timerChangeDayMng = new TimerChangeDayMng();
        EventUtils.fireCrashLogEvent(firebaseAnalytics, "init field timerChangeDayMng", "OnCreate");

        // Appodeal is set up only for free channels with video ads enabled and outside TV mode.
        // Otherwise appodealMng stays null, and every use is guarded by a null check or, in
        // switchAd, by a catch.
        if (getChannel().isFree() && VideoAdsPrefs.getInstance().isShowVideoAd() && !selectedModeTV) {
            appodealMng = new AppodealMng();
            appodealMng.initialize();
        }
    }


    /**
     * Called once billing has decided showAd. It either loads and shows both banners, or hides and
     * destroys them on the UI thread, and in TV mode in landscape it goes straight into
     * fullscreen.
     */
    private void updateAdUI() {
        this.adView = findViewById(R.id.adView);
        if (showAd && !fullscreen_state) {
            adBlock.setVisibility(View.VISIBLE);

            mAdYandex.loadAd(new AdRequest.Builder().build());

            // The Yandex banner becomes visible only in onAdLoaded. The other callbacks do
            // nothing, so a failed load leaves its visibility as it was.
            mAdYandex.setAdEventListener(new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    mAdYandex.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {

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

            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("").build());

        } else {
            // Posted to the view's queue, so the hiding and destroying run on the UI thread even
            // when the billing callback runs elsewhere.
            if (this.adView != null && mAdYandex != null) {
                this.adView.post(new Runnable() {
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
        // TV mode in landscape on a playable channel enters fullscreen immediately and hides the
        // banner block first.
        if (selectedModeTV && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getChannel().isAvailable()) {
            adBlock.setVisibility(View.GONE);
            mAdYandex.setVisibility(View.GONE);
            onToggleFullscreen();
        }
    }

    /**
     * A process-wide holder of the orientation that was active before fullscreen, so the value
     * survives the activity being recreated. It stores Configuration.ORIENTATION_* values, and the
     * reset value matches neither case of the switch in exitFromFullscreen.
     */
    private static class VideoViewActOrient {
        private static final VideoViewActOrient ourInstance = new VideoViewActOrient();

        private int prevOrient = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        public static VideoViewActOrient getInstance() {
            return ourInstance;
        }

        private VideoViewActOrient() {
        }


        void resetPrevOrient() {
            prevOrient = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        int getPrevOrient() {
            return prevOrient;
        }

        void setPrevOrient(int prevOrient) {
            this.prevOrient = prevOrient;
        }
    }

    // AD
    private void initDefaultOnlStatePos() {
        // Starts at the first queue entry, or at null for an empty queue, so an empty queue skips
        // the ads and goes straight to the player.
        adOnlStatePos = VideoAdsPrefs.getInstance().getOnlAdsQueue().length > 0 ? 0 : null;
    }

    private void initDefaultArchStatePos() {
        adArchStatePos = VideoAdsPrefs.getInstance().getArchAdsQueue().length > 0 ? 0 : null;
    }

    /**
     * Called off the main thread. The archive and online positions are recomputed first, so that
     * the played position taken from the online position below is current, and the receivers are
     * notified after each step.
     */
    private void initSetup() {
        getChannel().findTlsLastTodayArchivePos();
        onChangeTlsLastArchive();
        getChannel().findTlsTodayOnlinePos();
        onChangeTlsOnline();
        tlsPlayedDayDate = DayData.getInstance().getCurDay().longValue();
        tlsPlayedPos = getChannel().getTlsTodayOnlinePos();
        onChangeTlsPlayed();
    }

    /**
     * The nullable Integers are wrapped in lists because the Bundle has no nullable int. The date
     * goes through putSerializable for the same reason.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(TELECAST_IS_LIVE, telecastIsOnline);
        outState.putSerializable(TLS_PLAYED_DAY_DATE, getTlsPlayedDayDate());
        outState.putIntegerArrayList(TLS_PLAYED_POS, new ArrayList<Integer>() {{
            add(getTlsPlayedPos());
        }});
        outState.putBoolean(PLAYLIST_SELECTED, playlistSelected);
        outState.putLong(CHANNEL_ID, channelId);
        outState.putString(PATH, getPath());
        outState.putBoolean(SCROLL_TO_PRE_LIVE, scrollToPreLive);
        outState.putIntegerArrayList(AD_STATE_POS, new ArrayList<Integer>() {{
            add(adOnlStatePos);
            add(adArchStatePos);
        }});
        outState.putBoolean(ONL_INIT_VIDEO_AD, onlInitVideoAd);
        outState.putBoolean(PLAYER_SET_URL, playerSetUrl);
        outState.putLong(ENTER_FLS_DATE, enterFlsDate);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventUtils.fireCrashLogEvent(firebaseAnalytics, VIDEO_VIEW_ACTIVITY, "begin onStart");
        // The day-change manager runs only between onStart and onStop.
        timerChangeDayMng.start();
        EventUtils.fireCrashLogEvent(firebaseAnalytics, "start timerChangeDayMng", "onStart");
    }

    @Override
    protected void onStop() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, VIDEO_VIEW_ACTIVITY, "begin onStop");
        try {
            timerChangeDayMng.stop();
        } catch (NullPointerException nullex) {
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventUtils.fireCrashLogEvent(firebaseAnalytics, VIDEO_VIEW_ACTIVITY, "begin onResume");
        // Set on resume and cleared on pause, so a Yandex ad result that arrives while paused is
        // dropped by onAfterAdVideo. COMPLETE and PRESS_SKIP count as a shown ad, and any other
        // reason moves on to the next ad.
        setAfterAdVideoListener(new IAfterAdVideoListener() {
            @Override
            public void callback(YandexAdFragment.ReasonAfterAdVideo reason) {
                Log.d("", "IAfterAdVideoListener.callback");
                if (reason.equals(YandexAdFragment.ReasonAfterAdVideo.COMPLETE)
                        || reason.equals(YandexAdFragment.ReasonAfterAdVideo.PRESS_SKIP)) {
                    successShowAd();
                } else {
                    failShowAd();
                }
            }
        });

        if (adView != null) {
            adView.resume();
        }
        if (mAdYandex != null) {
            mAdYandex.resume();
        }
        // Each tick from skipTimer passes the seconds left. At values below 1 the button shows the
        // plain skip label and becomes clickable; before that it shows the label followed by the
        // count.
        updateSkipButtonListener = new IUpdateSkipButtonListener() {
            @Override
            public void callback(final int lastTime) {
                if (lastTime < 1) {
                    buttonSkip.setText(getString(R.string.skip));
                    buttonSkip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Destroying the manager first stops further IMA events. The ad is
                            // then counted as shown, which starts the blocking period and then the
                            // player.
                            adsManagerWrapper.destroy();

                            pgAd.setVisibility(View.GONE);
                            placeholder.setVisibility(View.GONE);
                            adUiContainer.setVisibility(View.GONE);
                            successShowAd();
                        }
                    });
                } else {
                    buttonSkip.setText(getString(R.string.skip) + "" + lastTime);
                }
            }
        };

        // Registers a loaded-state listener for every programme day on each resume, because
        // onPause removes them all, then restarts the telecast timer chain on a worker thread.
        if (getChannel().withTvProgram()) {
            Crashlytics.log("for circle with getCountDays in onResume VidViewAct");
            for (int i = 0; i < getChannel().getCountDays(); ++i) {
                final PrgTlsDateProtect.IChangeLoadedStateListener changeLoadedStateListener = new PrgTlsDateProtect.IChangeLoadedStateListener() {
                    @WorkerThread
                    @Override
                    public void callback(long date, String state) {
                        if (state.equals(PrgTlsDateProtect.STATE_LOADED) && date == DayData.getInstance().getCurDay().longValue()) {
                            /*в этом случае необходима стразу прогрузка трансляций*/
                            initSetup();
                        }
                    }
                };
                final long dateTlsPrgByPos = getChannel().getDateTlsPrgByPos(i);
                getChannel().addPrgTlsChangeLoadedStateListener(dateTlsPrgByPos, changeLoadedStateListener);
                loadedStateListeners.put(dateTlsPrgByPos, changeLoadedStateListener);
            }
            final Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startFindTelecasts();
                }
            });
            initThread.start();
        }

        // Applies the static fullscreen flag to the freshly created views after a rotation.
        if (fullscreen_state) {
            toFullscreen();
        } else {
            fromFullscreen();
        }

        pgAd.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE);


        // A playable free channel with video ads enters the ad sequence. Any other playable
        // channel clears both queue positions and starts the player. An unavailable channel hides
        // the programme and loads the subscription packs.
        if (getChannel().isAvailable()) {
            if (getChannel().isFree() && VideoAdsPrefs.getInstance().isShowVideoAd()) {
                initSwitchAd();
            } else {
                adArchStatePos = null;
                adOnlStatePos = null;
                startPlayer();
            }
            // Added once, found by tag, and only when the layout has a programmLayout container.
            TelecastSwithFragment telecastSwithFragment = (TelecastSwithFragment) fragmentManager.findFragmentByTag(TelecastSwithFragment.TAG);
            if (telecastSwithFragment == null && findViewById(R.id.programmLayout) != null) {
                telecastSwithFragment = new TelecastSwithFragment();
                fragmentManager.beginTransaction().add(R.id.programmLayout, telecastSwithFragment, TelecastSwithFragment.TAG).commit();
            }
        } else {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout arhiv = findViewById(R.id.arhiv);
                // Zero-size layout parameters collapse the archive block in portrait.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 0);
                arhiv.setLayoutParams(param);
            }
            FrameLayout programmLayouts = findViewById(R.id.programmLayout);
            programmLayouts.setVisibility(View.GONE);
            showSubscriptions();
        }
    }

    private void showSubscriptions() {
        final Thread threadSubPacks = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runPostSubscription();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        threadSubPacks.start();
    }

    /**
     * Posts a Pack.get request with OkHttp and skips the HTTP cache. The response is parsed on the
     * UI thread into the Subscription list held by PacksSubs, and the packs fragment is added into
     * videoLayout.
     */
    void runPostSubscription() throws IOException {

        String postBody = "{\"method\": \"Pack.get\", " +
                "\"platform\": \"android\", " +
                "\"version\": \"121\"}";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, postBody);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://mobile.example")
                .post(body)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        okhttp3.Call call = client.newCall(request);
        // A network failure only cancels the call, so no packs are stored and nothing is shown to
        // the user.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final okhttp3.Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the UI thread; the runnable then reads it from memory.
                try {
                    response.peekBody(Long.MAX_VALUE);
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A non-2xx response is closed, and PacksSubs keeps its previous packs.
                        boolean connervRasp = response.isSuccessful();
                        try {
                            final ResponseBody responseBody;
                            if (connervRasp) {
                                responseBody = response.body();
                                if (responseBody != null) {
                                    final String string = responseBody.string();

                                    JSONObject json = new JSONObject(string);
                                    // Expects an object with result.packs as an array. A missing
                                    // key throws, the outer catch swallows it, and setPacks is
                                    // then never called.
                                    JSONArray packs_sub = json.getJSONObject("result").getJSONArray("packs");

                                    LinkedHashMap<Long, Subscription> packs_channels = new LinkedHashMap<>();

                                    ArrayList<Subscription> packSub = null;
                                    packSub = new ArrayList<Subscription>();
                                    for (int i = 0; i < packs_sub.length(); i++) {
                                        // A malformed pack throws a JSONException that is caught
                                        // here, so only that pack is skipped.
                                        try {
                                            JSONObject packsJSONObject = packs_sub.getJSONObject(i);
                                            ArrayList<String> channels = null;
                                            channels = new ArrayList<>();
                                            JSONArray jsonChannels = packsJSONObject.getJSONArray("channels");
                                            for (int k = 0; k < jsonChannels.length(); k++) {
                                                channels.add(jsonChannels.getJSONObject(k).getString("name"));
                                            }
                                            // Each pack gets its index in the response array as
                                            // its id.
                                            Subscription packs_ch = new Subscription(i,
                                                    packsJSONObject.getString(""),
                                                    packsJSONObject.getString("name"),
                                                    packsJSONObject.getString("description"),
                                                    channels,
                                                    packsJSONObject.getString("price"),
                                                    packsJSONObject.getString("duration"));
                                            packs_channels.put(packs_ch.getId(), packs_ch);

                                            packSub.add(i, packs_ch);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    PacksSubs.getInstance().setPacks(packSub);

                                }

                            } else {
                                response.close();
                            }
                        } catch (Exception ignoreException) {

                        }
                    }
                });

                // Runs on the OkHttp callback thread right after the parsing runnable is posted,
                // not inside that runnable. The lookup by tag keeps a second packs fragment from
                // being added.
                SubsPacksFragment subsPacksFragment = (SubsPacksFragment) fragmentManager.findFragmentByTag(SubsPacksFragment.TAG);
                if (subsPacksFragment == null && videoLayout != null) {
                    subsPacksFragment = new SubsPacksFragment();
                    fragmentManager.beginTransaction().add(R.id.videoLayout, subsPacksFragment, SubsPacksFragment.TAG).commit();
                }
            }
        });

    }

    /**
     * The watchdog delay is the configured number of seconds times 1000, so a setting of 10 gives
     * 10000 ms. The container is cleared before the loader is given it, so old ad views do not
     * stay behind.
     */
    private void requestAds(String adTagUrl) {


        if (adTagUrl == null) {
            throw new IllegalStateException("Call requestAds, but adTagUrl = null");
        }
        Log.d(IMA_EVENT, "requestAds");


        adBugtimer = new Timer();
        Log.d("", "adBugtimer.start");
        adBugtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VideoViewActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pgAd.setVisibility(View.GONE);
                        placeholder.setVisibility(View.GONE);
                        adUiContainer.setVisibility(View.GONE);
                        Log.d("", "TimerTask");

                        adsLoadersMng.destroy();
                        failShowAd();
                    }
                });
            }
        }, VideoAdImaSdk.getAftNoClbRqsAdsTimeoutBlockRequestPreroll().get() * 1000);

        adUiContainer.removeAllViews();
        adsLoadersMng.requestAds(this, adTagUrl, adUiContainer, new MyAdsLoadedListener(), new MyAdLoadErrorListener());
    }

    /**
     * Hides the programme and the header and starts hiding the system bars. The banners are paused
     * and hidden only when showAd is true, since otherwise they were never loaded.
     */
    @Override
    public void toFullscreen() {
        FrameLayout programmLayout = findViewById(R.id.programmLayout);
        programmLayout.setVisibility(View.GONE);
        findViewById(R.id.headerVideo).setVisibility(View.GONE);
        hideNavigationBar();
        if (showAd) {
            adView.pause();
            adView.setVisibility(View.GONE);
            mAdYandex.pause();
            mAdYandex.setVisibility(View.GONE);
            adBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public long getChannelId() {
        return getChannel().getId();
    }

    /**
     * Moves on to the next telecast after one ends. Example: on today's programme, position 5
     * becomes 6. If 6 is the online position, the live stream plays; if 6 is at or before the last
     * archive position, the archive plays. On a past day, 6 plays from the archive whenever it is
     * below the programme count. Future days and the last telecast of a day stop here.
     */
    @Override
    public void OnCompleteVideo() {
        if (getChannel().isAvailable()) {
            final Long date = getTlsPlayedDayDate();
            if (date != null && ((date > DayData.getInstance().getCurDay().longValue()) == false)) {
                Integer pos = getTlsPlayedPos();
                if (pos != null) {
                    pos++;

                    final Integer programmTelecastCount = getChannel().getProgramTelecastCount(date);
                    if (programmTelecastCount != null) {
                        if (pos < programmTelecastCount) {

                            if (date.longValue() == DayData.getInstance().getCurDay().longValue()) {

                                final Integer tlsOnlinePos = getChannel().getTlsTodayOnlinePos();
                                if (tlsOnlinePos != null && pos.equals(tlsOnlinePos)) {
                                    logEventAfterCompleteOnlineTelecast();
                                    playTelecast(date, pos);
                                } else {
                                    final Integer lastTodayTlsArchivePos = getChannel().getLastTodayTlsArchivePos();
                                    if (lastTodayTlsArchivePos != null && pos <= lastTodayTlsArchivePos) {
                                        logEventAfterCompleteArchiveTelecast();
                                        playTelecast(date, pos);
                                    }
                                }
                            } else {
                                logEventAfterCompleteArchiveTelecast();
                                playTelecast(date, pos);
                            }
                        }
                    }
                }
            }
        }
    }

    private void setAfterAdVideoListener(IAfterAdVideoListener iAfterAdVideoListener) {
        this.iAfterAdVideoListener = iAfterAdVideoListener;
    }

    private void clearAfterAdVideoListener() {
        iAfterAdVideoListener = null;
    }

    @Override
    public float getAspectRatio() {
        return getChannel().getAspectRatio();
    }

    /**
     * Throws for channels without a programme. Returns null when either the played date or the
     * played position is null.
     */
    @Nullable
    @Override
    public Telecast getTlsPlayed() {
        Crashlytics.log("getTlsPlayed");
        if (!getChannel().withTvProgram()) throw new IllegalStateException("Call getTlsPlayed, but no withTvProgram");

        Telecast telecast = null;
        final Long playedDayDate = getTlsPlayedDayDate();
        if (playedDayDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("");
            String currentDateandTime = sdf.format(new Date());
            Log.d("", "getTlsPlayedPos " + currentDateandTime);
            final Integer playedPos = getTlsPlayedPos();
            if (playedPos != null) {
                telecast = getChannel().getTelecast(playedDayDate, playedPos);
            }
        }
        return telecast;
    }

    @Override
    public void addChangeTlsPlayedReceiver(IChangeTlsPlayedReceiver receiver) {
        // Same monitor that onChangeTlsPlayed holds while iterating, so adding or removing waits
        // for a notification in progress to finish.
        synchronized (changeTlsPlayedReceivers) {
            changeTlsPlayedReceivers.add(receiver);
        }
    }

    @Override
    public void removeChangeTlsPlayedReceiver(IChangeTlsPlayedReceiver receiver) {
        synchronized (changeTlsPlayedReceivers) {
            changeTlsPlayedReceivers.remove(receiver);

        }
    }

    private List<IChangeTlsOnlineReceiver> changeTlsOnlineReceivers = new ArrayList<>();

    @Override
    public void addChangeTlsOnlineReceiver(IChangeTlsOnlineReceiver receiver) {
        changeTlsOnlineReceivers.add(receiver);
    }

    @Override
    public void removeChangeTlsOnlineReceiver(IChangeTlsOnlineReceiver receiver) {
        changeTlsOnlineReceivers.remove(receiver);
    }

    private List<IChangeTlsLastArchiveReceiver> changeTlsLastArchiveReceivers = new ArrayList<>();

    @Override
    public void addChangeTlsLastArchiveReceiver(IChangeTlsLastArchiveReceiver receiver) {
        synchronized (changeTlsLastArchiveReceivers) {
            changeTlsLastArchiveReceivers.add(receiver);
        }
    }

    @Override
    public void removeChangeTlsLastArchiveReceiver(IChangeTlsLastArchiveReceiver receiver) {
        synchronized (changeTlsLastArchiveReceivers) {
            changeTlsLastArchiveReceivers.remove(receiver);
        }
    }

    /**
     * The first-time flag makes the next initSwitchAd skip one ad. The onResume that follows the
     * rotation requested here therefore goes straight to the player instead of showing an ad.
     */
    @Override
    public void onToggleFullscreen() {
        VideoAdsPrefs.getInstance().setNoShowAdFirstTime(true);
        if (isFullscreenState()) {
            setFullscreenState(false);
            // && binds tighter than ||. This reads: the sequence for the current queue still has
            // an ad position, so fullscreen is left directly without an exit interstitial.
            if (onlInitVideoAd && adOnlStatePos != null || !onlInitVideoAd && adArchStatePos != null) {
                exitFromFullscreen();
            } else {
                // The exit interstitial needs a fullscreen stay of at least the configured
                // seconds. With 60 s configured and fullscreen entered 90 s ago, 90000 is not
                // below 60000, so it is shown. When enterFlsDate is -1 it is not shown.
                if (getChannel().isFree() && VideoAdsPrefs.getInstance().isShowVideoAd() &&
                        ApdExitFls.getInstance().isEnabled() && appodealMng != null && appodealMng.isLoaded() && !(enterFlsDate == -1 ||
                        (System.currentTimeMillis() - enterFlsDate < ApdExitFls.getInstance().getTime().get() * 1000)) &&
                        !selectedModeTV) {
                    appodealMng.setSkipVideoCallbacks(SKIP_VIDEO_CALLBACKS.EXIT_FULLSCREEN);
                    if (!appodealMng.show()) {
                        exitFromFullscreen();
                    }
                } else {
                    exitFromFullscreen();
                }
            }
        } else {
            // Entering fullscreen records the time and the current orientation. From portrait it
            // requests sensor landscape, which recreates the activity, and onResume then applies
            // toFullscreen from the static flag. From landscape no recreation is needed, so the
            // layout switches here.
            setFullscreenState(true);
            enterFlsDate= System.currentTimeMillis();
            final int currentOrientation = getResources().getConfiguration().orientation;
            VideoViewActOrient.getInstance().setPrevOrient(currentOrientation);
            switch (currentOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    toFullscreen();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Chooses which Appodeal interstitial callbacks are active. With PREROLL, closing the ad ends
     * the ad step through successShowAd; the EXIT_FULLSCREEN callbacks do nothing.
     */
    enum SKIP_VIDEO_CALLBACKS {PREROLL, EXIT_FULLSCREEN}

    /**
     * Restores the preroll callbacks first, so that the next interstitial is handled as an ad
     * step. From portrait it stores LANDSCAPE and forces portrait, which recreates the activity,
     * and onCreate then releases the forced orientation. From landscape it releases the lock and
     * restores the layout directly.
     */
    private void exitFromFullscreen() {
        if (getChannel().isFree() && VideoAdsPrefs.getInstance().isShowVideoAd() && appodealMng != null) {
            appodealMng.setSkipVideoCallbacks(SKIP_VIDEO_CALLBACKS.PREROLL);
        }
        switch (VideoViewActOrient.getInstance().getPrevOrient()) {
            case Configuration.ORIENTATION_PORTRAIT:
                VideoViewActOrient.getInstance().setPrevOrient(Configuration.ORIENTATION_LANDSCAPE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                fromFullscreen();
                break;
            default:
                break;
        }
    }

    @Override
    public String getChannelName() {
        return getChannel().getName();
    }

    /**
     * Restores the programme, the header and the system bars. The banners are resumed only when
     * showAd is true.
     */
    @Override
    public void fromFullscreen() {
        FrameLayout programmLayout = findViewById(R.id.programmLayout);
        programmLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.headerVideo).setVisibility(View.VISIBLE);
        showNavigationBar();

        if (showAd) {
            adBlock.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
            mAdYandex.setVisibility(View.VISIBLE);
            adView.resume();
            mAdYandex.resume();
        }
    }


    /**
     * Schedules a one-shot task at the start of today's first future telecast, converted from
     * Moscow time to device time. When it fires it recomputes and notifies, then schedules the
     * next start. With no future telecast it schedules one final task at the end of the current
     * online telecast, which does not reschedule.
     */
    private void startFindTelecasts() {
        getChannel().findTlsTodayFirstFuturePos();
        final Integer tlsTodayFirstFuturePos = getChannel().getTlsTodayFirstFuturePos();
        if (tlsTodayFirstFuturePos != null) {
            final Telecast telecast = getChannel().getTelecast(DayData.getInstance().getCurDay().longValue(), tlsTodayFirstFuturePos);
            if (telecast != null) {
                final Calendar beginTimeTlsTodayFirstFuture = telecast.getBeginTime();
                findTelecastsTimer.start(new TimerTask() {
                    @WorkerThread
                    @Override
                    public void run() {

                        findsAndNotify();
                        startFindTelecasts();
                    }
                }, DateClass.getDevDateFromMskCal(beginTimeTlsTodayFirstFuture));
            }
        } else {
            getChannel().findTlsTodayOnlinePos();
            final Integer tempTlsTodayOnlinePos = getChannel().getTlsTodayOnlinePos();
            if (tempTlsTodayOnlinePos != null) {
                final Telecast telecast = getChannel().getTelecast(DayData.getInstance().getCurDay().longValue(), tempTlsTodayOnlinePos);
                if (telecast != null) {
                    final Calendar endTimeTlsTodayOnline = telecast.getEndTime();
                    findTelecastsTimer.start(new TimerTask() {
                        @WorkerThread
                        @Override
                        public void run() {
                            findsAndNotify();
                        }
                    }, DateClass.getDevDateFromMskCal(endTimeTlsTodayOnline));
                }

            }
        }
    }



    /**
     * When the viewer is on the live stream, the new current telecast becomes the played one. An
     * archive viewer keeps the telecast they chose.
     */
    private void findsAndNotify() {
        getChannel().findTlsTodayOnlinePos();
        onChangeTlsOnline();
        getChannel().findTlsLastTodayArchivePos();
        onChangeTlsLastArchive();
        /* при онлайн-трансляции воспроизводимой становится текущая передача */
        if (isTlsOnline()) {
            updateTlsPlayed(getChannel().getTlsTodayOnlinePos());
        }
    }

    private void updateTlsPlayed(final Integer todayTlsOnlinePos) {
        tlsPlayedDayDate = DayData.getInstance().getCurDay().longValue();
        tlsPlayedPos = todayTlsOnlinePos;
        onChangeTlsPlayed();
    }

    /**
     * Handles a tap on a programme item. A past day on an archive channel, today's online
     * telecast, or today's telecast at or before the last archive position starts playback.
     * Everything else, including future items and unavailable channels, opens the description
     * dialog.
     */
    @Override
    public void showEpg(final long date, final int pos) {

        if (getChannel().isAvailable()) {
            if (date < DayData.getInstance().getCurDay().longValue() && getChannel().isWithArchive()) {
                logEventUserSelectArchiveTelecast();

                final Integer tlsPlayedPos = getTlsPlayedPos();
                // The Integer is unboxed against the int, so this compares values. The click
                // counters count only taps that switch to a different telecast.
                if (tlsPlayedPos != null && tlsPlayedPos != pos) {
                    if (AdVideoBlocking.getAllAdInstance().isClickBlockEnabled()) {
                        AdVideoBlocking.getAllAdInstance().incClickTlsCounter();
                        if (AdVideoBlocking.getApdInstance().isClickBlockEnabled()) {
                            AdVideoBlocking.getApdInstance().incClickTlsCounter();
                        }
                    }
                }

                playTelecast(date, pos);
                return;
            } else if (date == DayData.getInstance().getCurDay().longValue()) {
                Integer tempTlsTodayOnlinePos = getChannel().getTlsTodayOnlinePos();
                if (tempTlsTodayOnlinePos != null && pos == tempTlsTodayOnlinePos) {
                    // Outside TV mode every tap on the online telecast increments the all-ad
                    // counter, in addition to the switch count below.
                    if(!selectedModeTV) {
                        AdVideoBlocking.getAllAdInstance().incClickTlsCounter();
                    }
                    logEventUserSelectOnlineTelecast();
                    // In this branch tlsPlayedPos is the field, since the local with the same name
                    // exists only in the first branch.
                    if (tlsPlayedPos != null && tlsPlayedPos != pos) {
                        if (AdVideoBlocking.getAllAdInstance().isClickBlockEnabled()) {
                            AdVideoBlocking.getAllAdInstance().incClickTlsCounter();
                            if (AdVideoBlocking.getApdInstance().isClickBlockEnabled()) {
                                AdVideoBlocking.getApdInstance().incClickTlsCounter();
                            }
                        }
                    }

                    playTelecast(date, pos);

                    return;
                } else if (getChannel().isWithArchive()) {
                    Integer lastTodayTlsArchivePos = getChannel().getLastTodayTlsArchivePos();
                    if (lastTodayTlsArchivePos != null && pos <= lastTodayTlsArchivePos) {
                        logEventUserSelectArchiveTelecast();

                        if (tlsPlayedPos != null && tlsPlayedPos != pos) {
                            if (AdVideoBlocking.getAllAdInstance().isClickBlockEnabled()) {
                                AdVideoBlocking.getAllAdInstance().incClickTlsCounter();
                                if (AdVideoBlocking.getApdInstance().isClickBlockEnabled()) {

                                    AdVideoBlocking.getApdInstance().incClickTlsCounter();
                                }
                            }
                        }

                        playTelecast(date, pos);
                        return;
                    }
                }
            }
        }
        // The dialog is built for any tap that did not start playback. It is shown only when the
        // telecast exists.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.epg_msg);
        final TextView epgText = dialog.findViewById(R.id.epgInfo);
        epgText.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button btnDismiss = dialog.findViewById(R.id.btn_dismiss);
        btnDismiss.setText(R.string.ok);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Telecast telecast = getChannel().getTelecast(date, pos);
        if (telecast != null) {
            final TextView time = dialog.findViewById(R.id.time_epg);
            time.setText(DateClass.getPeriodFormat(DateClass.addHoursDifference(telecast.getBeginTime()),
                    DateClass.addHoursDifference(telecast.getEndTime())));
            TextView title = dialog.findViewById(R.id.name_epg);
            title.setText(telecast.getTitle());
            epgText.setText(R.string.loadDescription);
            // The description is fetched on a new thread once the dialog is visible, and the
            // result is posted back to the UI thread. An empty description shows the "absent"
            // text.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            telecast.loadDescription(getChannel().getId(), new Telecast.ILoadTelecastsDescriptionCallback() {
                                @Override
                                public void success(final String description) {
                                    VideoViewActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            epgText.setText(description.isEmpty() ? getString(R.string.desc_absent) : description);
                                        }
                                    });
                                }

                                @Override
                                public void fail() {
                                    VideoViewActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            epgText.setText(R.string.failLoadTelecastDescription);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    thread.start();
                }
            });
            dialog.show();
        }
    }


    /**
     * Sets the played telecast, notifies the receivers and builds the stream path, then either
     * starts an ad sequence or starts the player. Dates after today change nothing, and an archive
     * telecast that is missing from the programme returns before any state changes.
     */
    private void playTelecast(final long date, final int pos) {
        if (getChannel().isAvailable()) {
            if (!getChannel().withTvProgram()) {
                throw new IllegalStateException("Call playTelecast, but no withTvProgram");
            }

            if (date <= DayData.getInstance().getCurDay().longValue()) {
                if (getChannel().isWithArchive() && date < DayData.getInstance().getCurDay().longValue()) {
                    final Telecast telecast = getChannel().getTelecast(date, pos);
                    if (telecast == null) {
                        return;
                    }

                    // In TV mode choosing a telecast also toggles fullscreen.
                    if (selectedModeTV) {
                        onToggleFullscreen();
                    }
                    tlsPlayedDayDate = date;
                    tlsPlayedPos = pos;
                    telecastIsOnline = false;
                    onChangeTlsPlayed();
                    // Must come after the played fields are set, because the duration is read from
                    // the telecast they point to.
                    final Integer duration = getTlsPlayedDuration();
                    if (duration != null) {
                        // Example: a begin time of 1000000000 ms and a duration of 3600 s give
                        // "index-1000000-3600.m3u8?token=" followed by the code from
                        // ArchiveRequest.
                        path = getChannel().getArchivePath() + "index-" + ((telecast.getBeginTime().getTimeInMillis() / 1000)) + "-" + (duration) + ".m3u8?token=" + ArchiveRequest.getInstance().getRndCode();
                    } else {
                        path = null;
                    }
                } else if (date == DayData.getInstance().getCurDay().longValue()) {
                    Integer tlsTodayOnlinePos = getChannel().getTlsTodayOnlinePos();
                    if (tlsTodayOnlinePos != null && pos == tlsTodayOnlinePos) {
                        if (selectedModeTV) {
                            onToggleFullscreen();
                        }
                        tlsPlayedDayDate = date;
                        tlsPlayedPos = pos;
                        telecastIsOnline = true;
                        onChangeTlsPlayed();
                        path = getChannel().getLivePath();
                    } else if (getChannel().isWithArchive()) {
                        final Integer lastTodayTlsArchivePos = getChannel().getLastTodayTlsArchivePos();
                        if (lastTodayTlsArchivePos != null && pos <= lastTodayTlsArchivePos) {
                            Telecast telecast = getChannel().getTelecast(date, pos);
                            if (telecast == null) {
                                return;
                            }
                            if (selectedModeTV) {
                                onToggleFullscreen();
                            }
                            tlsPlayedDayDate = date;
                            tlsPlayedPos = pos;
                            telecastIsOnline = false;
                            onChangeTlsPlayed();
                            final Integer duration = getTlsPlayedDuration();
                            if (duration != null) {
                                path = getChannel().getArchivePath() + "index-" + ((telecast.getBeginTime().getTimeInMillis() / 1000)) + "-" + duration + ".m3u8?token=" + ArchiveRequest.getInstance().getRndCode();
                            } else {
                                path = null;
                            }
                        }
                    }
                }

                if (getChannel().isFree() && VideoAdsPrefs.getInstance().isShowVideoAd()) {
                    // A new sequence starts only when the queue of the sequence in progress has no
                    // position left. Otherwise the running ad continues, and its end starts the
                    // player with the new path.
                    if ((onlInitVideoAd ? adOnlStatePos == null : adArchStatePos == null)) {
                        playerSetUrl = true;

                        if (isTlsOnline()) {
                            initDefaultOnlStatePos();
                        } else {
                            initDefaultArchStatePos();
                        }
                        // The new sequence uses the queue that matches the telecast just chosen.
                        onlInitVideoAd = isTlsOnline();

                        initSwitchAd();
                    }
                } else {
                    playerSetUrl = true;
                    startPlayer();
                }
            }
        }
    }


    @Override
    protected void onPause() {
        // Releases everything that calls back into the activity: the ad-result listener, the
        // loaded-state listeners, the skip countdown, the banners, the telecast timer and the IMA
        // objects. onResume then restarts the sequence from the current queue position.
        EventUtils.fireCrashLogEvent(firebaseAnalytics, VIDEO_VIEW_ACTIVITY, "begin onPause");
        clearAfterAdVideoListener();
        // Every listener is removed from the channel before the map is cleared. onResume registers
        // them again.
        for (final Long date : loadedStateListeners.keySet()) {
            final PrgTlsDateProtect.IChangeLoadedStateListener changeLoadedStateListener = loadedStateListeners.get(date);
            getChannel().removePrgTlsChangeLoadedStateListener(date, changeLoadedStateListener);
        }
        loadedStateListeners.clear();

        if (updateSkipButtonListener != null) {
            updateSkipButtonListener = null;
        }
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (adView != null) {
            adView.pause();
        }
        if (mAdYandex != null) {
            mAdYandex.pause();
        }
        if (findTelecastsTimer != null) {
            findTelecastsTimer.stop();
        }
        if (adBugtimer != null) {
            adBugtimer.cancel();
        }
        adsLoadersMng.destroy();
        adsManagerWrapper.destroy();
        super.onPause();
    }

    /**
     * mHelper is nulled after disposal, so billing callbacks that check it do nothing afterwards.
     */
    @Override
    protected void onDestroy() {
        EventUtils.fireCrashLogEvent(firebaseAnalytics, VIDEO_VIEW_ACTIVITY, "begin onDestroy");
        if (changeCurDayReceiver != null) {
            ChangeDayMng.getInstance().removeChangeCurDayReceiver(changeCurDayReceiver);
        }
        if (changePrgTlsListener != null) {
            getChannel().removeChangePrgTlsListener(changePrgTlsListener);
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            try {
                mHelper.disposeWhenFinished();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean channelWithTvProgram() {
        return getChannel().withTvProgram();
    }

    @Nullable
    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isTlsOnline() {
        return telecastIsOnline;
    }

    @Override
    public boolean isFullscreenState() {
        return fullscreen_state;
    }

    @Override
    public void setFullscreenState(boolean fullscreen_state) {
        VideoViewActivity.fullscreen_state = fullscreen_state;
    }

    /**
     * The length in seconds is computed from the telecast times. A telecast from 19:00 to 19:45
     * spans 2700000 ms, which gives 2700.
     */
    @Nullable
    @Override
    public Integer getTlsPlayedDuration() {
        if (!getChannel().withTvProgram()) throw new IllegalStateException("Call getTlsPlayedDuration, but no withTvProgram");
        final Telecast telecast = getTlsPlayed();
        return telecast != null ? (int) ((telecast.getEndTime().getTimeInMillis() - telecast.getBeginTime().getTimeInMillis()) / 1000L) : null;
    }

    /**
     * Hides the bars now. Whenever they reappear, which clears the fullscreen flag, another hide
     * is scheduled 3 s later. Below API 19 the player controller is also shown at that moment.
     */
    private void hideNavigationBar() {
        Message msg  = handlerHideBar.obtainMessage(HIDE_BARS);
        handlerHideBar.sendMessage(msg);

        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Message msg  = handlerHideBar.obtainMessage(HIDE_BARS);

                    handlerHideBar.sendMessageDelayed(msg, 3000);  // hide system bars again later
                    if (videoPlayerFragment != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        videoPlayerFragment.controllerShow();
                    }

                    // Clears the remaining flags so the bars are fully visible until the delayed
                    // hide runs.
                    if (decorView.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The listener is removed first so that showing the bars does not schedule another hide.
     * Pending hide messages are dropped by the handler because fullscreen_state is already false.
     */
    private void showNavigationBar() {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(null);
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Looks the channel up again on every call, so the activity keeps no Channel reference of its
     * own.
     */
    private Channel getChannel() {
        return Channels.getInstance().getChannels().get(channelId);
    }

    public interface IChangeTlsPlayedReceiver {
        void callback();
    }

    public interface IChangeTlsOnlineReceiver {
        void callback();
    }

    public interface IChangeTlsLastArchiveReceiver {
        void callback();
    }

    /**
     * Runs when purchases change outside the app, and queries the inventory again so that showAd
     * follows the new state.
     */
    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(false, null, null, queryInventoryFinishedListener);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
            showAd = true;
            updateAdUI();
        }
    }

    /**
     * A failed query leaves showAd as it was. On success, banners are off when isHeadenAds is set
     * or when the user owns a purchase that matches the removal pattern, and the same value also
     * switches video ads on or off.
     */
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d(TAG, "Query inventory finished.");
            if(mHelper != null) {
                adView = findViewById(R.id.adView);
                if (result.isFailure()) {
                    Log.d(TAG, "Failed to query inventory: " + result);
                    return;
                } else {
                    Log.d(TAG, "Query inventory was successful.");
                    showAd = DataUtils.isHeadenAds ? false : !inv.hasOwnedPurchasesFilterSku(getString(R.string.rem_ad_purchase_regex));
                    VideoAdsPrefs.getInstance().setShowVideoAd(showAd);
                    updateAdUI();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if(mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public boolean isScrollToPreLive() {
        return scrollToPreLive;
    }

    @Override
    public void notScrollToPreLive() {
        scrollToPreLive = false;
    }

    @Nullable
    @Override
    public Long getTlsPlayedDayDate() {
        return tlsPlayedDayDate;
    }

    @Nullable
    @Override
    public Integer getTlsPlayedPos() {
        return tlsPlayedPos;
    }

    /**
     * Request code 10001 comes back through onActivityResult to the helper. A successful purchase
     * of the requested SKU restarts the app's launcher activity in a fresh task.
     */
    @Override
    public void subOnPack(final String sku) {

        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    // Handle error
                    Log.d(TAG, "Error purchasing: " + result.getMessage());
                    switch (result.getResponse()) {
                        // The response code that goes with the "subscriptions are not available"
                        // message shown here. Other failures show nothing.
                        case -1009:
                            Toast.makeText(VideoViewActivity.this, R.string.subscriptions_are_not_available, Toast.LENGTH_LONG).show();
                            break;
                    }
                    return;
                } else if (purchase.getSku().equals(sku)) {
                    Log.d(TAG, "Success buy");
                    Intent intent = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK  | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        try {
            mHelper.launchSubscriptionPurchaseFlow(this, sku, 10001, mPurchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e1) {
            Toast.makeText(this, R.string.iab_async_in_prg_exc_msg, Toast.LENGTH_LONG).show();
        } catch (java.lang.IllegalStateException e1) {
            if (e1.getMessage() != null && !e1.getMessage().equals("IAB helper is not set up. Can't perform operation: launchPurchaseFlow")) {
            }
            Toast.makeText(this, R.string.begin_sing_in_play_market, Toast.LENGTH_LONG).show();
            e1.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getPacks() {
        return getChannel().getPacks();
    }

    private void logEventUserSelectArchiveTelecast() {
        logEventStartTelecast("channel_user_start_tls_archive");
    }

    private void logEventUserSelectOnlineTelecast() {
        logEventStartTelecast("channel_user_start_tls_online");
    }

    private void logEventOpenChannelOnlineTelecast() {
        logEventStartTelecast("channel_open_act_start_tls_online");

    }

    private void logEventAfterCompleteOnlineTelecast() {
        logEventStartTelecast("channel_after_complete_start_tls_online");
    }

    private void logEventAfterCompleteArchiveTelecast() {
        logEventStartTelecast("channel_after_complete_start_tls_archive");
    }

    /**
     * Sends a Firebase SELECT_CONTENT event whose item id is the channel id and whose content type
     * says how the telecast was started.
     */
    private void logEventStartTelecast(final String contentType) {
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(getChannel().getId()));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    private VideoPlayerFragment videoPlayerFragment;
    private CustomTimer findTelecastsTimer;

    /**
     * Set whenever a new path should start playing. startPlayer clears it and calls playVideo only
     * when it reuses an existing player fragment; a newly created fragment leaves the flag set.
     */
    private boolean playerSetUrl;



    private String selectedPlayer;

    /**
     * The ExoPlayer fragment is used only from API 16 and only when the preference selects it. The
     * native player is used otherwise. Replacing into videoLayout also removes an ad fragment that
     * is there, and an IllegalStateException from committing after the state was saved is only
     * logged.
     */
    private void startPlayer() {

        videoPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentByTag(VideoPlayerFragment.TAG);
        if (videoPlayerFragment == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16 on
                videoPlayerFragment =
                        selectedPlayer.equals(getString(R.string.value_player_exo)) ? new ExoVideoPlayerFragment() : new NativeVideoPlayerFragment();
            } else {
                videoPlayerFragment = new NativeVideoPlayerFragment();
            }
            try {
                fragmentManager.beginTransaction().replace(R.id.videoLayout, videoPlayerFragment, VideoPlayerFragment.TAG).commit();
            } catch (IllegalStateException ille) {
                ille.printStackTrace();
            }
        } else {
            try {
                fragmentManager.beginTransaction().replace(R.id.videoLayout, videoPlayerFragment, VideoPlayerFragment.TAG).commit();
                if (playerSetUrl) {
                    playerSetUrl = false;
                    videoPlayerFragment.playVideo();
                }
            } catch (IllegalStateException ille) {
                ille.printStackTrace();
            } catch (Exception ignore) {

            }
        }
    }

    @Override
    public void addEventReceiver(IEventReceiver iEventReceiver) {
        eventReceivers.add(iEventReceiver);
    }

    @Override
    public void removeEventReceiver(IEventReceiver iEventReceiver) {
        eventReceivers.remove(iEventReceiver);
    }

    /**
     * Receivers run on the caller's thread, often a worker thread, while the lock is held. A
     * receiver must not add or remove receivers during its own callback, because the list is being
     * iterated.
     */
    private void onChangeTlsPlayed() {

        synchronized (changeTlsPlayedReceivers) {
            for (final IChangeTlsPlayedReceiver receiver : changeTlsPlayedReceivers) {
                receiver.callback();
            }
        }
    }

    private void onChangeTlsOnline() {
        for (IChangeTlsOnlineReceiver receiver : changeTlsOnlineReceivers) {
            receiver.callback();
        }
    }

    private void onChangeTlsLastArchive() {
        synchronized (changeTlsLastArchiveReceivers) {
            for (IChangeTlsLastArchiveReceiver receiver : changeTlsLastArchiveReceivers) {
                receiver.callback();
            }
        }
    }
    @Override
    public void onAfterAdVideo(YandexAdFragment.ReasonAfterAdVideo reason) {
        if (iAfterAdVideoListener != null) {
            iAfterAdVideoListener.callback(reason);
        }
    }

    @Override
    public boolean isLowSpeedConnection() {
        return selectedSpeedConnection;
    }

    /**
     * Once the wrapper has no manager, for example after it was destroyed, any further event ends
     * the ad as a failure. LOADED starts the ad, STARTED may add a custom skip button, and
     * ALL_ADS_COMPLETED ends the ad step as a success.
     */
    private class MyAdEventListener implements AdEvent.AdEventListener {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            if (adsManagerWrapper.adsManager == null) {
                pgAd.setVisibility(View.GONE);
                placeholder.setVisibility(View.GONE);
                adUiContainer.setVisibility(View.GONE);
                failShowAd();
            } else {
                switch (adEvent.getType()) {
                    case LOADED:
                        // AdEvent.AdEventType.LOADED will be fired when ads are
                        // ready to be played.
                        Log.d(IMA_EVENT, "loaded ad: (resume ad | loading ad) & !played ad -> loading = false, played ad = true, start ad");
                        adsManagerWrapper.start();
                        break;
                    case CONTENT_PAUSE_REQUESTED:
                        // This event occurs when a video ad is ready to play.
                        pgAd.setVisibility(View.GONE);
                        placeholder.setVisibility(View.GONE);
                        Log.d(IMA_EVENT, "content pause request");

                        break;
                    case STARTED:
                        Ad currentAd = adsManagerWrapper.adsManager.getCurrentAd();
                        if (!currentAd.isSkippable()) {
                            VideoAdImaSdk videoAdImaSdk = null;
                            VideoAd videoAd = null;
                            if (onlInitVideoAd) {
                                if (adOnlStatePos != null && adOnlStatePos >= 0) {
                                    videoAd = getCurOnlState();
                                }
                            } else {
                                if (adArchStatePos != null) {
                                    videoAd = getCurArchState();
                                }
                            }
                            if (videoAd instanceof VideoAdImaSdk) {
                                videoAdImaSdk = (VideoAdImaSdk) videoAd;
                            }
                            /* собственная кнопка пропуска для непропускаемой рекламы */
                            if (videoAdImaSdk != null && videoAdImaSdk.getSkipAlwaysEnabled()) {
                                final int skipTime = videoAdImaSdk.getOurSkipTime().get();

                                if (currentAd.getDuration() > skipTime) {
                                    // Reuses a button already inflated into the container.
                                    // Inflating with attach set to true returns the container, so
                                    // the button is looked up inside it.
                                    buttonSkip = adUiContainer.findViewById(R.id.buttonSkip);
                                    if (buttonSkip == null) {
                                        LayoutInflater inflater = getLayoutInflater();
                                        View buttonSkipLL = inflater.inflate(R.layout.skip_button_layout, adUiContainer, true);
                                        buttonSkip = buttonSkipLL.findViewById(R.id.buttonSkip);
                                    } else {
                                        Log.d("VideoViewActivity", "buttonSkip != null");
                                    }
                                    buttonSkip.setVisibility(View.VISIBLE);
                                    skipTimer = new Timer();
                                    skipTimer.schedule(new TimerTask() {
                                        // The first run, at delay 0, decrements before reporting.
                                        // With a skip time of 5 the label therefore shows 5, and
                                        // after five more ticks it reaches 0, the timer cancels
                                        // and the button becomes clickable.
                                        private volatile int lastTime = skipTime + 1;

                                        @Override
                                        public void run() {
                                            --lastTime;
                                            if (lastTime < 1 && skipTimer != null) {
                                                skipTimer.cancel();
                                            }
                                            onUpdateSkipButton(lastTime);
                                        }
                                    }, 0, 1000);
                                }
                            }
                        }
                        Log.d(IMA_EVENT, "started ad");
                        break;
                    case COMPLETED:
                        Log.d(IMA_EVENT, "completed ad");
                        break;
                    case CONTENT_RESUME_REQUESTED:
                        Log.d(IMA_EVENT, "content resume requsted: !loading ad & played ad -> played ad = false, start content");
                        break;
                    case ALL_ADS_COMPLETED:
                        Log.d(IMA_EVENT, "all ads completed");
                        adsManagerWrapper.destroy();
                        pgAd.setVisibility(View.GONE);
                        placeholder.setVisibility(View.GONE);

                        adUiContainer.setVisibility(View.GONE);
                        successShowAd();
                        break;
                    case SKIPPED:
                        Log.d(IMA_EVENT, "skipped ad");
                        break;
                    case FIRST_QUARTILE:
                        Log.d(IMA_EVENT, "first quartile ad");
                    case PAUSED:
                        Log.d(IMA_EVENT, "paused ad");
                        break;
                    case RESUMED:
                        Log.d(IMA_EVENT, "resumed ad");
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Advances the current queue to the next ad, or to null past the end. Example: with a queue
     * length of 3, position 2 becomes null because 3 is not below 3, and initSwitchAd then starts
     * the player. Views and ad objects are cleared before the next attempt.
     */
    private void failShowAd() {
        if (onlInitVideoAd) {
            if (adOnlStatePos != null) {
                if (adOnlStatePos + 1 < VideoAdsPrefs.getInstance().getOnlAdsQueue().length) {
                    ++adOnlStatePos;
                } else {
                    adOnlStatePos = null;
                }
            } else {
                adOnlStatePos = null;
            }
        } else {
            if (adArchStatePos != null) {
                if (adArchStatePos + 1 < VideoAdsPrefs.getInstance().getArchAdsQueue().length) {
                    ++adArchStatePos;
                } else {
                    adArchStatePos = null;
                }
            } else {
                adArchStatePos = null;
            }
        }
        destroyAllVideoAds();
        Log.d("", "failShowAd");
        initSwitchAd();
    }

    /**
     * Must read the current ad before its position is nulled. An Appodeal ad also starts the
     * Appodeal blocking period, and every shown ad starts the all-ad blocking period from now,
     * which can suppress prerolls in initSwitchAd.
     */
    private void successShowAd() {
        if (onlInitVideoAd) {
            if (adOnlStatePos != null) {
                if (getCurOnlState() instanceof VideoAdAppodeal) {
                    AdVideoBlocking.getApdInstance().startBlocking(System.currentTimeMillis());
                }
            }
            adOnlStatePos = null;
        } else {
            if (adArchStatePos != null) {
                if (getCurArchState() instanceof VideoAdAppodeal) {
                    AdVideoBlocking.getApdInstance().startBlocking(System.currentTimeMillis());
                }
            }
            adArchStatePos = null;
        }
        AdVideoBlocking.getAllAdInstance().startBlocking(System.currentTimeMillis());

        initSwitchAd();
    }

    /**
     * An error while a loaded IMA ad plays. The manager is destroyed and the sequence moves to the
     * next ad.
     */
    private class MyAdEventErrorListener implements AdErrorEvent.AdErrorListener {

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Log.d(IMA_EVENT, "init ad error");
            Log.d("", adErrorEvent.getError().getMessage());

            adsManagerWrapper.destroy();

            pgAd.setVisibility(View.GONE);
            placeholder.setVisibility(View.GONE);
            adUiContainer.setVisibility(View.GONE);
            failShowAd();
        }
    }

    /**
     * A load error arrives before any manager exists. The watchdog is cancelled so it does not
     * call failShowAd a second time.
     */
    private class MyAdLoadErrorListener implements AdErrorEvent.AdErrorListener {

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            if (adBugtimer != null) {
                adBugtimer.cancel();
            }
            Log.d(IMA_EVENT, "load ad error");
            pgAd.setVisibility(View.GONE);
            placeholder.setVisibility(View.GONE);
            adUiContainer.setVisibility(View.GONE);
            Log.d("", "");
            failShowAd();
        }
    }

    /**
     * Cancels the watchdog and hands the manager to the wrapper. The LOADED event that follows
     * then starts the ad.
     */
    private class MyAdsLoadedListener implements AdsLoader.AdsLoadedListener {

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            Log.d(IMA_EVENT, "adsManagerLoadedEvent");
            if (adBugtimer != null) {
                adBugtimer.cancel();
            }
            adsManagerWrapper.init(adsManagerLoadedEvent.getAdsManager(), new MyAdEventListener(), new MyAdEventErrorListener());
        }
    }

    /**
     * A static singleton with synchronized methods, so the ad callbacks, the watchdog and the
     * lifecycle methods all act on one manager. MyAdEventListener reads adsManager directly
     * without taking the lock.
     */
    private static class AdsManagerWrapper {
        private static final AdsManagerWrapper ourInstance = new AdsManagerWrapper();

        public static AdsManagerWrapper getInstance() {
            return ourInstance;
        }

        private AdsManagerWrapper() {
        }

        private AdsManager adsManager;
        private MyAdEventListener adEventListener;
        private MyAdEventErrorListener adEventErrorListener;

        /**
         * Destroys any earlier manager first, so that only one manager has this activity's
         * listeners. It is initialized with default rendering settings.
         */
        synchronized void init(AdsManager adsManager, MyAdEventListener adEventListener, MyAdEventErrorListener adEventErrorListener) {
            destroy();
            this.adsManager = adsManager;
            this.adEventListener = adEventListener;
            this.adEventErrorListener = adEventErrorListener;
            this.adsManager.addAdEventListener(this.adEventListener);
            this.adsManager.addAdErrorListener(this.adEventErrorListener);
            AdsRenderingSettings adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
            this.adsManager.init(adsRenderingSettings);
        }

        synchronized void start() {
            if (adsManager == null) {
                Log.d(IMA_EVENT, "start on adsManager = null");
            } else {
                adsManager.start();
            }
        }

        /**
         * Removes the listeners before destroying the manager. A repeated call finds null and only
         * logs.
         */
        synchronized void destroy() {
            if (adsManager == null) {
                Log.d(IMA_EVENT, "destroy on adsManager = null");
            } else {
                if (adEventListener != null) {
                    adsManager.removeAdEventListener(adEventListener);
                    adEventListener = null;
                }
                if (adEventErrorListener != null) {
                    adsManager.removeAdErrorListener(adEventErrorListener);
                    adEventErrorListener = null;
                }
                adsManager.destroy();
                adsManager = null;
            }
        }
    }

    /**
     * An ad with an undefined orientation fits either device orientation, and otherwise the two
     * must match. Example: on a portrait device a landscape ad returns false, and switchAd then
     * moves on to the next ad.
     */
    private boolean isSuitableApdOrient(final int apdOrient) {
        final int resConf = getResources().getConfiguration().orientation;
        boolean result = false;
        switch (resConf) {
            case Configuration.ORIENTATION_LANDSCAPE:
                result = apdOrient == Configuration.ORIENTATION_LANDSCAPE || apdOrient == Configuration.ORIENTATION_UNDEFINED;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                result = apdOrient == Configuration.ORIENTATION_PORTRAIT || apdOrient == Configuration.ORIENTATION_UNDEFINED;
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                result = apdOrient == Configuration.ORIENTATION_UNDEFINED;
                break;
            default:
                break;
        }
        return result;
    }

    private AppodealMng appodealMng;

    /**
     * The same ad-type argument goes to initialize, show and isLoaded, so all three refer to the
     * same kind of ad.
     */
    private class AppodealMng {
        void initialize() {
            Appodeal.disableLocationPermissionCheck();
            Appodeal.disableWriteExternalStoragePermissionCheck();
            // The preroll callbacks are installed before initialization, so an interstitial shown
            // from the queue ends the ad step.
            setSkipVideoCallbacks(SKIP_VIDEO_CALLBACKS.PREROLL);
            Appodeal.initialize(VideoViewActivity.this, AppodealUtil.getAppKey(), 3);
        }

        void setSkipVideoCallbacks(final SKIP_VIDEO_CALLBACKS callbacks) {
            InterstitialCallbacks interstitialCallbacks = null;

            switch (callbacks) {
                case PREROLL:
                    interstitialCallbacks = new InterstitialCallbacks() {

                        @Override
                        public void onInterstitialLoaded(boolean b) {

                        }

                        @Override
                        public void onInterstitialFailedToLoad() {
                            Log.d("", "Error appodeal");
                        }

                        @Override
                        public void onInterstitialShown() {

                        }

                        @Override
                        public void onInterstitialClicked() {
                            Log.d("", "onSkippableVideoFinished");
                        }

                        @Override
                        public void onInterstitialClosed() {
                            successShowAd();
                            Log.d("", "onSkippableVideoClosed");
                        }
                    };
                    break;
                case EXIT_FULLSCREEN:
                    interstitialCallbacks = new InterstitialCallbacks() {
                        @Override
                        public void onInterstitialLoaded(boolean b) {

                        }

                        @Override
                        public void onInterstitialFailedToLoad() {

                        }

                        @Override
                        public void onInterstitialShown() {

                        }

                        @Override
                        public void onInterstitialClicked() {

                        }

                        @Override
                        public void onInterstitialClosed() {

                        }
                    };
                    break;
            }
            // Each call replaces the callbacks installed earlier.
            Appodeal.setInterstitialCallbacks(interstitialCallbacks);
        }

        boolean show() {
            return Appodeal.show(VideoViewActivity.this, 3);
        }

        boolean isLoaded() {
            return Appodeal.isLoaded(3);
        }
    }

    /**
     * Removes the player and Yandex fragments and destroys the IMA loader and manager before each
     * new ad or failure step, so that only one ad runs and no video plays underneath it.
     */
    private void destroyAllVideoAds() {
        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentByTag(VideoPlayerFragment.TAG);
        if (videoPlayerFragment != null) {

            try {
                fragmentManager.beginTransaction().remove(videoPlayerFragment).commit();
            } catch (IllegalStateException ille) {
                ille.printStackTrace();
            }
        }
        YandexAdFragment videoYandexAdFragment = (YandexAdFragment) fragmentManager.findFragmentByTag(YandexAdFragment.TAG);
        if (videoYandexAdFragment != null) {
            try {
                fragmentManager.beginTransaction().remove(videoYandexAdFragment).commit();
            } catch (IllegalStateException ille) {
                ille.printStackTrace();
            }
        }
        adsLoadersMng.destroy();
        adsManagerWrapper.destroy();

        pgAd.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE);
        adUiContainer.setVisibility(View.GONE);
    }


    /**
     * Dispatches the next step of the ad sequence. A preroll block or the one-time skip flag
     * clears the position, a remaining position shows that ad, and otherwise the player starts.
     * failShowAd and successShowAd both return here, so the loop ends only when the position is
     * null.
     */
    private void initSwitchAd() {
        if (onlInitVideoAd) {
            if (AdVideoBlocking.getAllAdInstance().isBlockRequestPreroll()) {
                adOnlStatePos = null;
            }
            if (VideoAdsPrefs.getInstance().isNoShowAdFirstTime()) {
                VideoAdsPrefs.getInstance().setNoShowAdFirstTime(false);
                adOnlStatePos = null;
            }
            if (adOnlStatePos != null) {
                VideoAd state = getCurOnlState();
                switchAd(state);
            } else {
                startPlayer();
            }
        } else {
            if (AdVideoBlocking.getAllAdInstance().isBlockRequestPreroll()) {
                adArchStatePos = null;
            }
            if (VideoAdsPrefs.getInstance().isNoShowAdFirstTime()) {
                VideoAdsPrefs.getInstance().setNoShowAdFirstTime(false);
                adArchStatePos = null;
            }
            if (adArchStatePos != null) {
                VideoAd state = getCurArchState();
                Log.d("", "Archive ");
                switchAd(state);
            } else {
                Log.d("", "initSwitchAd: startPlayer");
                startPlayer();
            }
        }
    }

    /**
     * Unboxes the position, so it may be called only while the archive position is non-null.
     */
    private VideoAd getCurArchState() {
        return VideoAdsPrefs.getInstance().getArchAdsQueue()[adArchStatePos];
    }

    private VideoAd getCurOnlState() {
        return VideoAdsPrefs.getInstance().getOnlAdsQueue()[adOnlStatePos];
    }

    /**
     * Yandex ads go into a fragment whose skip settings travel in the arguments. IMA ads show the
     * loading views and request the VAST tag. Appodeal ads are shown only when not blocked, suited
     * to the orientation and loaded, and anything else counts as a failure.
     */
    private void switchAd(VideoAd videoAd) {

        if (videoAd instanceof VideoAdYandexSdk) {
            VideoAdYandexSdk videoAdYandexSdk = (VideoAdYandexSdk) videoAd;
            destroyAllVideoAds();
            Bundle args = new Bundle();
            boolean skipAlwaysEnabled = videoAdYandexSdk.getSkipAlwaysEnabled();
            args.putBoolean("SKIP_ALWAYS_ENABLED_KEY", skipAlwaysEnabled);

            if (skipAlwaysEnabled) {
                args.putInt("OUR_SKIP_TIME_KEY", videoAdYandexSdk.getOurSkipTime().get());
            }

            YandexAdFragment videoYandexAdFragment = (YandexAdFragment) fragmentManager.findFragmentByTag(YandexAdFragment.TAG);
            if (videoYandexAdFragment == null) {
                videoYandexAdFragment = new YandexAdFragment();
            }
            videoYandexAdFragment.setArguments(args);
            try {
                fragmentManager.beginTransaction().replace(R.id.videoLayout, videoYandexAdFragment, YandexAdFragment.TAG).commit();
            } catch (IllegalStateException ille) {
                ille.printStackTrace();
            }
        } else if (videoAd instanceof VideoAdImaSdk) {

            final String videonowUrl = ((VideoAdImaSdk) videoAd).getVastTag();
            Log.d("", "VideoAdImaSdk" + videonowUrl);
            destroyAllVideoAds();

            pgAd.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.VISIBLE);
            adUiContainer.setVisibility(View.VISIBLE);

            requestAds(videonowUrl);
        } else if (videoAd instanceof VideoAdAppodeal) {
            Log.d("", "switchAd: VideoAdAppodeal");
            AtomicInteger apdOrient = ((VideoAdAppodeal) videoAd).getOrient();
            boolean suitableApdOrient = apdOrient != null ? isSuitableApdOrient(apdOrient.get()) : false;

            try {
                // appodealMng is null when onCreate did not set it up. The exception that follows
                // is caught below and counted as a failed ad.
                if (AdVideoBlocking.getApdInstance().isBlockRequestPreroll()==false && suitableApdOrient && appodealMng.isLoaded()) {
                    destroyAllVideoAds();
                    final boolean isShown = appodealMng.show();
                    if (isShown == false) {
                        failShowAd();
                    }
                } else {
                    failShowAd();
                }
            } catch (Exception ignored) {
                failShowAd();
            }
        }

    }
    /**
     * Moves each tick from the timer thread to the main thread. The listener is checked there, and
     * because onPause nulls it, late ticks are ignored.
     */
    @WorkerThread
    private void onUpdateSkipButton(final int lastTime) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (updateSkipButtonListener != null) {
                    updateSkipButtonListener.callback(lastTime);
                }
            }
        });
    }

    /**
     * Implemented in onResume to update the custom skip button. It is always called on the main
     * thread.
     */
    private interface IUpdateSkipButtonListener {
        @MainThread
        void callback(int lastTime);
    }

    /**
     * Receives the Yandex ad fragment's result through onAfterAdVideo while the activity is
     * resumed.
     */
    private interface IAfterAdVideoListener {
        void callback(YandexAdFragment.ReasonAfterAdVideo reason);
    }
}
