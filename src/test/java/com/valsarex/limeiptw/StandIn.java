package com.valsarex.limeiptw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.Channel;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: waits for the stand-in server (started by the build on port 443), runs the main looper
 * while the app's background work goes on, and reads what a screen shows.
 */
public final class StandIn {

    private StandIn() { }

    /** Waits up to 60 s for the stand-in server, which the build starts at the same time as the tests. */
    public static void awaitServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("stand-in server not up on 443");
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper (and its clock) until the condition holds or the timeout passes; returns the condition. */
    public static boolean pump(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the app at StartupActivity, as Android would, and returns the activity it starts (ChannelsActivity). */
    public static Activity startApp() throws Exception {
        awaitServer();
        final Activity startup = open(StartupActivity.class, null).get();
        final Intent[] next = new Intent[1];
        if (!pump(20_000, () -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null)) {
            throw new AssertionError("StartupActivity started nothing: " + visibleTexts(startup));
        }
        return follow(next[0]);
    }

    /** Builds and shows the activity that an intent of the app names, as Android would. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Builds and shows an activity, kept for {@link #closeAll()}. */
    public static <T extends Activity> ActivityController<T> open(Class<T> activityClass, Intent intent) {
        return track(Robolectric.buildActivity(activityClass, intent)).setup();
    }

    /** Keeps a controller that a test drives itself for {@link #closeAll()}. */
    public static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /**
     * Destroys every activity that {@link #open} showed or {@link #track} kept, as Android would when they close: their timers and
     * the receivers that they registered with the app's singletons stop. Job tests call it in @After.
     */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back from the top screen: it finishes, and the screen below it pauses and resumes as it comes back. */
    public static void back(Activity top, Activity below) {
        top.finish();
        for (ActivityController<?> controller : opened) {
            if (controller.get() == below) controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the fragment's view and makes a new one while the fragment lives on, as a pager does with a page it leaves. */
    public static void rebuildView(Fragment fragment) {
        FragmentManager manager = fragment.getFragmentManager();
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
    }

    /** A private field's value, to count what screens left registered with the app's objects. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** How many listeners wait for the load state of the channel's programme of that day. */
    public static int dayListeners(Channel channel, long day) throws Exception {
        Object dayPrograms = ((Map<?, ?>) field(channel, "dateTelecastses")).get(day);
        return ((List<?>) field(dayPrograms, "iChangeLoadedStateListeners")).size();
    }

    /** A playlist reply of the stand-in server, as a new user without packs gets it. */
    public static JSONObject playlist() throws Exception {
        Request request = new Request.Builder().url("https://smotri.info-link.ru/player/playlist_v5.php")
                .post(new FormBody.Builder().add("subs_packs", "[]").build()).build();
        try (Response reply = OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(request).execute()) {
            return new JSONObject(reply.body().string());
        }
    }

    /**
     * Has the stand-in server answer the next playlist request that carries the registration token with this
     * status and body instead (its /playlist-reply test control).
     */
    public static void answerNextPlaylist(String token, int code, String body) throws IOException {
        Request request = new Request.Builder().url("https://smotri.info-link.ru/playlist-reply?token=" + token + "&code=" + code)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response reply = OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!reply.isSuccessful()) throw new IOException("playlist-reply: " + reply.code());
        }
    }

    /** The texts of the visible TextViews on the activity's screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
