/*
 * Plays one preroll video ad inside a fragment and tells the host activity, through IAdVideo, why
 * it ended. showAd runs on every resume and from the try-again button. It resets per-attempt
 * state, requests block info, picks a random preroll block, then a random video ad and creative,
 * chooses a media file by screen fit or by size, and plays it in a new video view. Once the video
 * is prepared, a one-second timer reports quartile progress to the Tracker and updates the skip
 * button and countdown on the UI thread. Completion, player errors, skips and load failures each
 * end through onAfterAdVideo with a ReasonAfterAdVideo, while a nested ContentObserver turns
 * media-volume changes into mute and unmute tracking.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.VideoPlayer.AspectRatioFrameLayout;
import com.valsarex.limeiptw.VideoPlayer.IEventReceiverManager;
import com.valsarex.limeiptw.VideoPlayer.NativeVideoPlayer.NativeVideoView;
import com.yandex.metrica.p;
import com.yandex.mobile.ads.video.BlocksInfoRequest;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.VideoAdRequest;
import com.yandex.mobile.ads.video.YandexVideoAds;
import com.yandex.mobile.ads.video.a.b;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.MediaFile;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.Block;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;
import com.yandex.mobile.ads.video.tracking.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the current attempt's state in fields that the nested request, player and timer callbacks
 * all share, so showAd must reset them before it starts each new request.
 */
public class YandexAdFragment extends Fragment {

    /**
     * Sent as the partner id of every BlocksInfoRequest that showAd builds.
     */
    private static final String PARTNER_ID = "199366";

    public static final String TAG = "VIDEO_AD_FRAGMENT";

    /**
     * Argument keys read in onCreateView. OUR_SKIP_TIME_KEY holds a delay in seconds and is read
     * only when SKIP_ALWAYS_ENABLED_KEY is true; otherwise ourSkipTime keeps its default of 0.
     */
    public static final String OUR_SKIP_TIME_KEY = "OUR_SKIP_TIME_KEY";
    public static final String SKIP_ALWAYS_ENABLED_KEY = "SKIP_ALWAYS_ENABLED_KEY";



    //отслеживание событий в креативе
    private boolean checkCreativeStart;
    /**
     * Each flag lets its creative event fire at most once per attempt. showAd clears all of them,
     * so a retry or a resume can report the events again for the newly chosen creative.
     */
    private boolean checkCreativeFirstQuartile;
    private boolean checkCreativeMidpoint;
    private boolean checkCreativeThirdQuartile;
    private boolean checkCreativeComplete;

    /**
     * Set by the player error listener so that a later completion callback in the same attempt
     * does not report complete.
     */
    private boolean error;

    /**
     * The creative chosen in the current attempt. It is null from the start of showAd until the
     * video-ad listener picks one, and the collapse receiver checks for that before tracking.
     */
    private Creative creative = null;

    private View root;
    private VideoView videoView;
    private View progressBar;
    private TextView timeTextView;
    private View learnMore;
    private AspectRatioFrameLayout videoFrame;

    private View errorScreen;
    private AppCompatTextView errorMessage;
    private Button buttonSkip;

    private Context context;

    /**
     * The host activity, cast in onAttach. It receives every end reason and decides, through
     * isLowSpeedConnection, which media-file strategy getMediaFile uses.
     */
    private IAdVideo iAdVideo;

    /**
     * Registered for system settings changes in onCreate and unregistered in onDestroy.
     * audioChangeListener is attached to it for each playing attempt and detached whenever the ad
     * ends.
     */
    private SettingsContentObserver mSettingsContentObserver;
    private SettingsContentObserver.IAudioChangeListener audioChangeListener;

    private Tracker tracker;

    /**
     * Created anew in each onPrepared callback; onPause and onDestroy cancel whichever timer is
     * current.
     */
    private Timer timer;

    private IEventReceiverManager iEventReceiverManager;
    private VideoViewActivity.IEventReceiver iEventReceiver;

    /**
     * When skipAlwaysEnabled is true, the fragment may offer its own skip after ourSkipTime
     * seconds if block info does not already provide a skip countdown.
     */
    private boolean skipAlwaysEnabled;
    private int ourSkipTime;


    /**
     * Passed to IAdVideo.onAfterAdVideo. The three EMPTY values come from empty preroll, ad or
     * creative lists; the two FAILURE values come from request failures;
     * AFTER_FIND_CREATE_EXCEPTION covers errors while setting up playback; EXCEPTION covers errors
     * inside request building and timer UI updates.
     */
    public enum ReasonAfterAdVideo {
        EMPTY_SEL_BLOCKS,
        EMPTY_VIDEO_ADS,
        EMPTY_CREATIVES,
        PRESS_SKIP,
        COMPLETE,
        PLAYER_ERROR,
        AFTER_FIND_CREATE_EXCEPTION,
        FAILURE_LOAD_VIDEO_AD,
        FAILURE_LOAD_BLOCKS_INFO,
        EXCEPTION
    }

    /**
     * The host context must implement both IAdVideo and IEventReceiverManager, or the casts below
     * throw ClassCastException during attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        iAdVideo = (IAdVideo) context;

        iEventReceiverManager = (IEventReceiverManager) context;

        // Tracking errors are not shown to the user; each one is reported to FirebaseCrash as an
        // exception whose message joins the error code, description and raw response with spaces.
        tracker = new Tracker(context);
        Tracker.ErrorListener errorListener = new Tracker.ErrorListener() {
            @Override
            public void onTrackingError(VideoAdError videoAdError) {
                FirebaseCrash.report(new Exception(String.valueOf(videoAdError.getCode()) + " "
                        + videoAdError.getDescription() + " "
                        + videoAdError.getRawResponse()));
            }
        };
        tracker.setErrorListener(errorListener);



        // The host calls fromFullscreen on registered receivers, and a collapse event is tracked
        // only while a creative is chosen for the current attempt.
        iEventReceiver = new VideoViewActivity.IEventReceiver() {
            @Override
            public void fromFullscreen() {
                if (creative != null) {
                    tracker.trackCreativeEvent(creative, "collapse");
                    Log.d("creativeEvent", "collapse");
                }
            }
        };
        iEventReceiverManager.addEventReceiver(iEventReceiver);


    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters the same receiver object that onAttach added, so the host stops calling into
        // a detached fragment.
        if (iEventReceiver!=null)
            iEventReceiverManager.removeEventReceiver(iEventReceiver);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is created on the thread running onCreate, so onChange callbacks are
        // delivered there. The observer also watches descendant URIs under Settings.System.
        mSettingsContentObserver = new SettingsContentObserver(context, new Handler());
        AppContext.getInstance().getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver);

        // Forwards the observer's mute and unmute callbacks to the Tracker for the current
        // creative. It is only attached while an ad is set up, and each attempt re-adds it in
        // showAd.
        audioChangeListener = new SettingsContentObserver.IAudioChangeListener() {
            @Override
            public void onMute() {
                Log.d("creativeEvent", "mute");
                tracker.trackCreativeEvent(creative, "mute");
            }

            @Override
            public void onUnmute() {
                Log.d("creativeEvent", "unmute");
                tracker.trackCreativeEvent(creative, "unmute");
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View references are kept in fields because showAd, the timer task and showErrorScreen
        // update them long after this method returns.
        root = inflater.inflate(R.layout.fragment_video_ad, container, false);

        progressBar = root.findViewById(R.id.progressBar);

        timeTextView = root.findViewById(R.id.timeTextView);

        buttonSkip = root.findViewById(R.id.buttonSkip);

        learnMore = root.findViewById(R.id.learnMore);

        videoFrame = root.findViewById(R.id.videoFrame);


        errorScreen = root.findViewById(R.id.error_screen);
        errorMessage = errorScreen.findViewById(R.id.errorMessage);
        AppCompatButton buttonTryAgain = errorScreen.findViewById(R.id.buttonTryAgain);
        // Retrying goes through showAd, which rebuilds the video view and resets every per-attempt
        // flag before it requests block info again.
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
            }
        });

        // getArguments must hold a bundle; a missing SKIP_ALWAYS_ENABLED_KEY reads as false, which
        // leaves our own skip disabled.
        Bundle args = getArguments();
        skipAlwaysEnabled = args.getBoolean(SKIP_ALWAYS_ENABLED_KEY);
        if (skipAlwaysEnabled)
            ourSkipTime = args.getInt(OUR_SKIP_TIME_KEY);


        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Every resume starts a whole new ad attempt, including a return after onPause, instead of
     * continuing the paused video.
     */
    @Override
    public void onResume() {
        super.onResume();

        showAd();

    }

    /**
     * Starts one ad attempt. It resets state and the UI, then chains the block-info request, the
     * video-ad request, media-file selection and playback through nested listeners, each of which
     * either continues the chain or ends it via onAfterAdVideo.
     */
    private void showAd() {

        // A new NativeVideoView replaces any previous one, so listeners from an earlier attempt
        // are dropped together with their view.
        videoFrame.removeAllViews();
        videoView = new NativeVideoView(context);
        videoFrame.addView(videoView);

        creative = null;

        checkCreativeStart = false;
        checkCreativeFirstQuartile = false;
        checkCreativeMidpoint = false;
        checkCreativeThirdQuartile = false;
        checkCreativeComplete = false;
        error = false;

        errorScreen.setVisibility(View.GONE);

        learnMore.setVisibility(View.INVISIBLE);
        buttonSkip.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Receives the block list. Only PREROLL blocks are eligible, and one of them is picked
        // uniformly at random.
        RequestListener<BlocksInfo> mBlocksInfoRequestListener = new RequestListener<BlocksInfo>(){
            @Override
            public void onSuccess(BlocksInfo blocksInfo) {

                Log.d("loadBlocksInfo", "success");

                List<Block> blocks = blocksInfo.getBlocks();
                List<Block> selectedBlocks = new ArrayList<>();
                for (Block block : blocks) {
                    if (block.getType() == Block.Type.PREROLL) {
                        selectedBlocks.add(block);
                    }
                }
                if (selectedBlocks.isEmpty()) {
                    // There are no prerolls
                    onAfterAdVideo(ReasonAfterAdVideo.EMPTY_SEL_BLOCKS);
                } else {
                    Random random = new Random();

                    // The same Random picks the block here and, later, the video ad and the
                    // creative, each uniformly from its list; for example, with three prerolls
                    // nextInt(3) gives index 0, 1 or 2.
                    Block block = selectedBlocks.get(random.nextInt(selectedBlocks.size()));

                    RequestListener<List<VideoAd>> requestListener = new RequestListener<List<VideoAd>>() {
                        @Override
                        public void onSuccess(List<VideoAd> videoAds) {

                            Log.d("loadVideoAd", "success");

                            if (videoAds.isEmpty()) {
                                // There are no video ads
                                onAfterAdVideo(ReasonAfterAdVideo.EMPTY_VIDEO_ADS);
                            } else {

                                VideoAd videoAd = videoAds.get(random.nextInt(videoAds.size()));

                                List<Creative> creatives = videoAd.getCreatives();
                                if (creatives.isEmpty()) {
                                    // There are no creatives
                                    onAfterAdVideo(ReasonAfterAdVideo.EMPTY_CREATIVES);
                                } else {


                                    // Stored in the field so that the prepared, completion, timer,
                                    // audio and collapse callbacks all track events against this
                                    // one creative.
                                    creative = creatives.get(random.nextInt(creatives.size()));

                                    try {

                                        final boolean skipButtonEnabled;
                                        final Integer skipDelaySeconds;

                                        // Server skip settings take priority. Otherwise our own
                                        // skip needs a creative longer than ourSkipTime in whole
                                        // seconds: with ourSkipTime 10, a 30000 ms creative (30 s)
                                        // gets a skip after 10 s, while an 8000 ms one (8 s) gets
                                        // none.
                                        if (blocksInfo.showSkipTimeLeft()) { //если можно видно время до закрытия рекламы
                                            skipButtonEnabled = true;
                                            skipDelaySeconds = blocksInfo.getSkipDelay();
                                        } else {
                                            //можем включить скип самостоятельно
                                            if (skipAlwaysEnabled && TimeUnit.MILLISECONDS
                                                    .toSeconds(creative.getDurationMillis()) > ourSkipTime) {
                                                skipButtonEnabled = true;
                                                skipDelaySeconds = ourSkipTime;
                                            } else { //скип недоступен
                                                skipButtonEnabled = false;
                                                skipDelaySeconds = null;
                                            }
                                        }


                                        // Listeners are set before setVideoPath so that
                                        // preparation of this attempt's file reaches them. The
                                        // skip button, learn-more link and countdown stay hidden
                                        // until the player is ready.
                                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {

                                                String clickThroughUrl = creative.getClickThroughUrl();
                                                // The learn-more link appears only when the creative
                                                // has a click-through URL; a click tracks
                                                // clickTracking and then opens the URL in an
                                                // ACTION_VIEW activity.
                                                if (clickThroughUrl != null) {
                                                    learnMore.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            tracker.trackCreativeEvent(creative, "clickTracking");
                                                            Log.d("creativeEvent", "click_tracking");
                                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse(clickThroughUrl)));
                                                        }
                                                    });

                                                    learnMore.setVisibility(View.VISIBLE);
                                                }

                                                buttonSkip.setVisibility(
                                                        skipButtonEnabled? View.VISIBLE : View.GONE);

                                                progressBar.setVisibility(View.INVISIBLE);

                                                timeTextView.setText(getString(R.string.ad));


                                                // The timer starts only after preparation, so its
                                                // reads of the current position and its quartile
                                                // checks apply to a player that has loaded the file.
                                                startTimer();
                                            }

                                            private void startTimer() {

                                                // The creative's declared duration, not the
                                                // player's, is the base for the quartile ratio and
                                                // the countdown.
                                                final int duration = creative.getDurationMillis();

                                                TimerTask timerTask = new TimerTask() {
                                                    @Override
                                                    public void run() {

                                                        // Runs on the Timer's background thread, so it only
                                                        // computes values and tracks events here; every view
                                                        // change is posted to the UI thread below.
                                                        int curTime = videoView.getCurrentPosition();

                                                        // Seconds left until skip, truncated toward zero.
                                                        // With a delay of 5 s, position 2300 ms gives 5000 −
                                                        // 2300 = 2700 ms → 2; position 4300 ms gives 700 ms
                                                        // → 0, so skipping is enabled once less than a full
                                                        // second remains.
                                                        final Integer skipTime = skipDelaySeconds == null? null: (int) TimeUnit.MILLISECONDS.toSeconds(
                                                                TimeUnit.SECONDS.toMillis(
                                                                        skipDelaySeconds
                                                                ) - curTime);

                                                        // Whole seconds left in the creative. For example, a
                                                        // duration of 20000 ms at position 7400 ms gives
                                                        // 12600 ms → 12, shown as 0:12.
                                                        final int timeLeft = (int) TimeUnit.MILLISECONDS.toSeconds(duration - curTime);

                                                        float ratioPlayed = (float) curTime/duration;


                                                        // At most one quartile event is sent per tick. With
                                                        // duration 20000 ms and position 5500 ms the ratio
                                                        // is 0.275, so firstQuartile fires once and its flag
                                                        // blocks repeats; the upper bounds keep a later tick
                                                        // from sending an earlier quartile.
                                                        if (!checkCreativeFirstQuartile &&
                                                                ratioPlayed >= 0.25 && ratioPlayed < 0.5) {

                                                            tracker.trackCreativeEvent(creative, "firstQuartile");
                                                            checkCreativeFirstQuartile = true;

                                                            Log.d("creativeEvent", "firstQuartile");

                                                        } else if (!checkCreativeMidpoint &&
                                                                ratioPlayed >= .5 && ratioPlayed < .75) {

                                                            tracker.trackCreativeEvent(creative, "midpoint");
                                                            checkCreativeMidpoint = true;

                                                            Log.d("creativeEvent", "midpoint");

                                                        } else if (!checkCreativeThirdQuartile &&
                                                                ratioPlayed >= .75 && ratioPlayed < 1) {

                                                            tracker.trackCreativeEvent(creative, "thirdQuartile");
                                                            checkCreativeThirdQuartile = true;

                                                            Log.d("creativeEvent", "thirdQuartile");
                                                        }


                                                        try {
                                                            // View updates must run on the UI thread. If
                                                            // getActivity returns null, the NullPointerException
                                                            // is caught below and the ad ends with EXCEPTION.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        if (skipButtonEnabled) {
                                                                            // Once the countdown reaches 0, the button shows the
                                                                            // plain skip label and gets a click handler that
                                                                            // ends the ad with PRESS_SKIP; before that it shows
                                                                            // the label followed by the seconds still to wait.
                                                                            if (skipTime <= 0) {
                                                                                buttonSkip.setText(getString(R.string.skip));
                                                                                buttonSkip.setOnClickListener(new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View v) {
                                                                                        onAfterAdVideo(ReasonAfterAdVideo.PRESS_SKIP);
                                                                                    }
                                                                                });
                                                                            } else {
                                                                                buttonSkip.setText(getString(R.string.skip) + " через " + String.valueOf(skipTime));
                                                                            }
                                                                        }


                                                                        // The countdown is shown only when block info asks
                                                                        // for it. Null locale formatting applies no
                                                                        // localization, and a negative time left is not
                                                                        // written.
                                                                        if (blocksInfo.showTimeLeft()) {
                                                                            if (timeLeft >= 0) {
                                                                                timeTextView.setText(getString(R.string.ad)+
                                                                                        " " + "\u00b7" + " " + String.format((Locale) null, "0:%02d", timeLeft));
                                                                            }

                                                                        }
                                                                    } catch (IllegalStateException e) {
                                                                        // getString throws IllegalStateException when the
                                                                        // fragment is no longer attached. The ad then ends
                                                                        // with EXCEPTION, and the exception is reported.
                                                                        onAfterAdVideo(ReasonAfterAdVideo.EXCEPTION);
                                                                        FirebaseCrash.report(e);
                                                                    }

                                                                }
                                                            });
                                                        } catch (NullPointerException e) {
                                                            onAfterAdVideo(ReasonAfterAdVideo.EXCEPTION);
                                                            FirebaseCrash.report(e);
                                                        }


                                                    }
                                                };

                                                timer = new Timer();
                                                // First run at once, then every 1000 ms, on a new
                                                // Timer created for each prepared video.
                                                timer.schedule(timerTask, 0, 1000);
                                            }
                                        });

                                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {

                                                // complete is tracked and reported at most once per
                                                // attempt, and never after a player error in it;
                                                // showAd clears error for the next attempt.
                                                if (!error && !checkCreativeComplete) {

                                                    tracker.trackCreativeEvent(creative, "complete");
                                                    onAfterAdVideo(ReasonAfterAdVideo.COMPLETE);

                                                    checkCreativeComplete = true;

                                                    Log.d("creativeEvent", "complete");
                                                }
                                            }
                                        });
                                        // Returning true marks the error as handled, so
                                        // MediaPlayer does not go on to call the completion
                                        // listener for it. The error flag still guards against a
                                        // completion arriving later.
                                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                            @Override
                                            public boolean onError(MediaPlayer mp, int what, int extra) {

                                                error = true;
                                                onAfterAdVideo(ReasonAfterAdVideo.PLAYER_ERROR);

                                                return true;
                                            }
                                        });

                                        // Media-file selection runs before the impression is
                                        // tracked, so an attempt with no usable file ends in the
                                        // catch below without an impression.
                                        MediaFile mediaFile = getMediaFile(creative);

                                        tracker.trackAdEvent(videoAd, "impression");
                                        Log.d("videoAdEvent", "ad impression");


                                        // Frame ratio is width over height of the chosen file; for
                                        // example, 1280×720 gives about 1.78.
                                        videoFrame.setAspectRatio((float) mediaFile.getWidth() / mediaFile.getHeight());

                                        videoView.setVideoPath(mediaFile.getUri());
                                        videoView.start();

                                        // Removing the listener before adding it keeps exactly one
                                        // copy in the observer's list when an attempt is retried
                                        // or resumed.
                                        mSettingsContentObserver.removeAudioChangeListener(audioChangeListener);
                                        mSettingsContentObserver.addAudioChangeListener(audioChangeListener);

                                        // start is tracked once per attempt, right after playback
                                        // is requested, not when the player reports that it is
                                        // prepared.
                                        if (!checkCreativeStart) {
                                            tracker.trackCreativeEvent(creative, "start");

                                            Log.d("creativeEvent", "start");

                                            checkCreativeStart = true;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        FirebaseCrash.report(e);

                                        // Any failure from file selection through playback setup
                                        // is reported and ends the attempt with
                                        // AFTER_FIND_CREATE_EXCEPTION.
                                        onAfterAdVideo(ReasonAfterAdVideo.AFTER_FIND_CREATE_EXCEPTION);

                                    }

                                }
                            }

                        }

                        // The spinner is hidden before the host is told, because no prepared
                        // callback will hide it for this attempt.
                        @Override
                        public void onFailure(VideoAdError videoAdError) {

                            Log.d("loadVideoAd", "failure");

                            progressBar.setVisibility(View.INVISIBLE);
                            onAfterAdVideo(ReasonAfterAdVideo.FAILURE_LOAD_VIDEO_AD);
                        }

                        // Largest overshoot of file size over view size. With a view of 1080×1920,
                        // a 1280×720 file gives max(200, −1200) = 200, which is too big, and a
                        // 640×360 file gives max(−440, −1560) = −440, which is too small.
                        private int maxDelta(int aw, int ah, int bw, int bh) {
                            return Math.max(aw - bw, ah - bh);
                        }

                        // Picks the file to play from the creative and throws if none can be
                        // chosen; the caller's catch turns that throw into
                        // AFTER_FIND_CREATE_EXCEPTION.
                        MediaFile getMediaFile(Creative creative) throws Exception {

                            List<MediaFile> mediaFiles = creative.getMediaFiles();

                            if (mediaFiles.isEmpty())
                                throw new Exception("Media files is empty");
                            MediaFile candidatMediaFile = null;

                            // The fragment's root view size is the target that each file's size is
                            // compared against.
                            int rootWidth = root.getWidth();
                            int rootHeight = root.getHeight();

                            // On a normal connection, a delta of 0 wins at once. Otherwise a file
                            // replaces the candidate only when both deltas have the same sign and
                            // the file's delta is closer to 0. The first file's sign therefore
                            // decides which group can win.
                            if (!iAdVideo.isLowSpeedConnection()) {

                                // Example with a 1080×1920 view and files in the order A 640×360
                                // (−440), B 854×480 (−226), C 1280×720 (200): A starts as
                                // candidate, B replaces it as a closer negative, and C is ignored
                                // because the candidate is negative, so B wins.
                                for (MediaFile mediaFile : mediaFiles) {

                                    if (candidatMediaFile == null) {
                                        candidatMediaFile = mediaFile;
                                        if (maxDelta(candidatMediaFile.getWidth(), candidatMediaFile.getHeight(),
                                                rootWidth, rootHeight) == 0) {
                                            break;
                                        } else continue;
                                    }

                                    int candidatMediaFileDelta = maxDelta(
                                            candidatMediaFile.getWidth(),
                                            candidatMediaFile.getHeight(),
                                            rootWidth,
                                            rootHeight);


                                    int mediaFileDelta = maxDelta(
                                            mediaFile.getWidth(),
                                            mediaFile.getHeight(),
                                            rootWidth,
                                            rootHeight);

                                    if (mediaFileDelta == 0) {
                                        candidatMediaFile = mediaFile;
                                        break;
                                    } else if (mediaFileDelta < 0) {
                                        if (candidatMediaFileDelta < 0)
                                            if (mediaFileDelta > candidatMediaFileDelta)
                                                candidatMediaFile = mediaFile;
                                    } else if (mediaFileDelta > 0) {
                                        if (candidatMediaFileDelta > 0) {
                                            if (mediaFileDelta < candidatMediaFileDelta) {
                                                candidatMediaFile = mediaFile;
                                            }
                                        }
                                    }

                                }

                            } else {
                                // on a slow connection take the smallest file
                                for (MediaFile mediaFile : mediaFiles) {

                                    if (candidatMediaFile == null) {
                                        candidatMediaFile = mediaFile;
                                    } else {
                                        // Compares each file's larger side. On a tie the earlier
                                        // file stays, so the first of the equally small files is
                                        // chosen.
                                        if (Math.max(mediaFile.getWidth(), mediaFile.getHeight()) <
                                                Math.max(candidatMediaFile.getWidth(), candidatMediaFile.getHeight())) {
                                            candidatMediaFile = mediaFile;
                                        }
                                    }
                                }
                            }


                            // The thrown message lists every file's mime type, URI, height, width,
                            // id and bitrate; apart from a space before the height, these fields
                            // run together without separators.
                            if (candidatMediaFile == null) {

                                String error = "";

                                for (MediaFile mediaFile : mediaFiles) {
                                    error += mediaFile.getMimeType() +
                                            mediaFile.getUri() +
                                            " " + mediaFile.getHeight() +
                                            "" + mediaFile.getWidth() +
                                            "" + mediaFile.getId() +
                                            "" + mediaFile.getBitrate();

                                }

                                throw new Exception("Not found candidat media_controller file " + error);

                            } else {

                                return candidatMediaFile;

                            }
                        }
                    };

                    // Building the request calls getString, which throws IllegalStateException
                    // when the fragment is detached. That case ends the ad with EXCEPTION and is
                    // reported.
                    try {
                        VideoAdRequest videoAdRequest = new VideoAdRequest.Builder(context, blocksInfo,
                                requestListener,
                                getString(R.string.website_address),
                                getString(R.string.website_address),
                                block.getId())
                                .build();

                        // The response arrives in requestListener above, which continues the chain
                        // with ad and creative selection.
                        MyYandexVideoAds.loadVideoAds(videoAdRequest);
                    } catch (IllegalStateException e){
                        onAfterAdVideo(ReasonAfterAdVideo.EXCEPTION);
                        FirebaseCrash.report(e);
                    }
                }
            }

            @Override
            public void onFailure(VideoAdError videoAdError) {

                Log.d("loadBlocksInfo", "failure");

                // Unlike the video-ad failure path, this path leaves the spinner's visibility
                // unchanged and only notifies the host.
                onAfterAdVideo(ReasonAfterAdVideo.FAILURE_LOAD_BLOCKS_INFO);
            }
        };


        // Starts each attempt; the response reaches mBlocksInfoRequestListener, or its onFailure
        // when the gate in MyYandexVideoAds fails.
        BlocksInfoRequest mBlocksInfoRequest = new BlocksInfoRequest.Builder(context,
                PARTNER_ID,
                mBlocksInfoRequestListener)
                .build();

        MyYandexVideoAds.loadBlocksInfo(mBlocksInfoRequest);
    }


    /**
     * Hides the ad controls and spinner and shows the error screen with the given text; its
     * try-again button restarts through showAd.
     */
    private void showErrorScreen(String errorMessage) {
        this.errorMessage.setText(errorMessage);
        learnMore.setVisibility(View.INVISIBLE);
        buttonSkip.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        errorScreen.setVisibility(View.VISIBLE);
    }



    /**
     * Only pauses the player and stops the timer. The next onResume begins a new attempt through
     * showAd instead of resuming this one.
     */
    @Override
    public void onPause() {

        videoView.pause();

        if (timer != null) {
            timer.cancel();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases everything from onCreate and the last attempt: it stops the timer, stops playback,
     * detaches the audio listener and unregisters the observer.
     */
    @Override
    public void onDestroy() {


        if (timer !=null){
            timer.purge();
            timer.cancel();
        }

        if (videoView !=null) {
            videoView.stopPlayback();
        }


        mSettingsContentObserver.removeAudioChangeListener(audioChangeListener);
        AppContext.getInstance().getContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);

        super.onDestroy();
    }


    /**
     * The single exit for every attempt. It detaches the audio listener before notifying the host,
     * so volume changes after the ad ends are not tracked for its creative.
     */
    private void onAfterAdVideo(ReasonAfterAdVideo reason) {
        mSettingsContentObserver.removeAudioChangeListener(audioChangeListener);
        iAdVideo.onAfterAdVideo(reason);
    }

    /**
     * Turns settings changes into mute and unmute callbacks by comparing the media stream volume
     * with the last value it saw.
     */
    private static class SettingsContentObserver extends ContentObserver {

        public interface IAudioChangeListener {
            void onMute();
            void onUnmute();
        }

        Context context;
        /**
         * Last seen volume of STREAM_MUSIC, first read in the constructor and updated only when
         * the volume changes.
         */
        int previousVolume;

        /**
         * Guarded by its own lock in add, remove and dispatch, so changing it never overlaps with
         * a dispatch loop.
         */
        private final List<IAudioChangeListener> iAudioChangeListeners = new ArrayList<>();

        SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        public void addAudioChangeListener(IAudioChangeListener iAudioChangeListener) {
            synchronized (iAudioChangeListeners) {
                iAudioChangeListeners.add(iAudioChangeListener);
            }
        }

        /**
         * List.remove drops only the first matching entry, which is why showAd removes before it
         * adds.
         */
        public void removeAudioChangeListener(IAudioChangeListener iAudioChangeListener) {
            synchronized (iAudioChangeListeners) {
                iAudioChangeListeners.remove(iAudioChangeListener);
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);


            int delta = currentVolume - previousVolume;

            // Only moves to and from zero count. From 0 to 3 calls onUnmute, from 3 to 0 calls
            // onMute, and from 5 to 3 calls neither but still updates previousVolume to 3.
            if (previousVolume == 0 && delta > 0) {
                synchronized (iAudioChangeListeners) {
                    for (IAudioChangeListener iAudioChangeListener : iAudioChangeListeners) {
                        iAudioChangeListener.onUnmute();
                    }
                }
            } else if (currentVolume == 0 && delta < 0) {
                synchronized (iAudioChangeListeners) {
                    for (IAudioChangeListener iAudioChangeListener : iAudioChangeListeners) {
                        iAudioChangeListener.onMute();
                    }
                }
            }

            if (delta != 0) {
                previousVolume = currentVolume;
            }

        }
    }

    /**
     * Loading goes through these wrappers so that a null p.guid() is reported as an ordinary
     * request failure instead of starting the request.
     */
    private static class MyYandexVideoAds extends YandexVideoAds {
        public static void loadBlocksInfo(BlocksInfoRequest request) {
            if (p.guid() != null) {
                request.getContext();
                b.a().a(request);
            } else {
                // The failure reaches the request's own listener, so showAd handles it like any
                // other block-info failure and ends with FAILURE_LOAD_BLOCKS_INFO.
                request.getRequestListener().onFailure(createGUIDError());
            }
        }

        public static void loadVideoAds(VideoAdRequest request) {
            if (p.guid() != null) {
                request.getContext();
                b.a().a(request);
            } else {
                // The failure reaches requestListener.onFailure, which hides the spinner and ends
                // with FAILURE_LOAD_VIDEO_AD.
                request.getRequestListener().onFailure(createGUIDError());
            }
        }

        /**
         * An internal VideoAdError whose description is "guid is null", passed to the request
         * listener in place of a server response.
         */
        @NonNull
        private static VideoAdError createGUIDError() {
            return VideoAdError.createInternalError("guid is null");
        }
    }

    /**
     * Contract the host activity implements: it receives every end reason, and it tells
     * getMediaFile whether to prefer the smallest file over the best fit to the screen.
     */
    public interface IAdVideo {
        void onAfterAdVideo(ReasonAfterAdVideo reason);
        boolean isLowSpeedConnection();
    }
}
