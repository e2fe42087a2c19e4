/*
 * Runs StartupActivity end to end under Robolectric and checks what it writes into the app's
 * singletons and which screen it opens next. The main test first blanks each singleton that
 * startup fills, so an assertion can pass only if this run wrote the value. It then compares those
 * singletons with the JSON files that serverData reads from disk. The error test stores a
 * registration token and has StandIn answer the next playlist request with status 500. It then
 * checks that the loading title shows the error text and that no further activity is started.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.Regionals;
import com.valsarex.limeiptw.Data.Regions;
import com.valsarex.limeiptw.VideoAdKinds.VideoAd;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdAppodeal;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdImaSdk;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdYandexSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StartupActivity loads the stand-in server's playlist into the app's data and opens the channel list. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Runs after every test, including a failing one, so screens opened by one test are closed
     * before the next begins.
     */
    @After
    public void closeScreens() {
        StandIn.closeAll();
    }

    /** A data file of the stand-in server (stubs/server/data). */
    static String serverData(String file) throws Exception {
        // The path is relative to the process's working directory. Decoding as UTF-8 keeps
        // non-ASCII names equal to what the app decoded from the same data.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), StandardCharsets.UTF_8);
    }

    @Test
    public void startupFillsTheAppDataAndOpensTheChannelList() throws Exception {
        // Without this reset, values left by an earlier test in the same process could satisfy the
        // assertions below even if startup wrote nothing. The empty VideoAd arrays and the empty
        // rnd code likewise force the ad queues and the archive token checked later to come from
        // this run.
        Channels.getInstance().setChannels(new LinkedHashMap<Long, Channel>());
        Regionals.getInstance().setRegionals(new LinkedHashMap<Long, Regions>());
        ShareApp.getInstance().setSubject(null);
        RegData.getInstance().setDescription(null);
        NotificationSettings.getInstance().setShowInForeground(false);
        VideoAdsPrefs.getInstance().initialize(new VideoAd[0], new VideoAd[0]);
        ArchiveRequest.getInstance().setRndCode("");

        // StandIn.startApp hands back the activity that startup went on to, which must be the
        // channel list.
        Activity next = StandIn.startApp();

        assertTrue(next instanceof ChannelsActivity);
        JSONArray channels = new JSONArray(serverData("channels.json"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) names.add(channels.getJSONObject(i).getString("name"));
        List<String> loaded = new ArrayList<>();
        for (Channel c : Channels.getInstance().getChannels().values()) {
            loaded.add(c.getName());
            // A new user has paid for nothing, so availability must equal the free flag: a free
            // channel is available and a paid one is not.
            assertEquals("paid channels are locked for a new user", c.isFree(), c.isAvailable());
        }
        // Comparing two lists rather than sets checks the order of the loaded channels as well as
        // their names.
        assertEquals("server order", names, loaded);

        JSONObject app = new JSONObject(serverData("app.json"));
        List<String> regions = new ArrayList<>();
        for (Regions r : Regionals.getInstance().getRegionals().values()) regions.add(r.getId() + " " + r.getName());
        // The regions must carry ids 1 and 2 with the names of the first two entries of the
        // regions array in app.json. Joining id and name into one string checks both, and their
        // order, in a single comparison.
        assertEquals(Arrays.asList("1 " + app.getJSONArray("regions").getJSONObject(0).getString("name"),
                "2 " + app.getJSONArray("regions").getJSONObject(1).getString("name")), regions);
        assertEquals(app.getJSONObject("share").getString("subject"), ShareApp.getInstance().getSubject());
        assertEquals(app.getJSONObject("registration").getString("description"), RegData.getInstance().getDescription());
        assertEquals(true, NotificationSettings.getInstance().isShowInForeground());
        assertEquals("no store here: unpaid, ads on", true, VideoAdsPrefs.getInstance().isShowVideoAd());
        // The queues are compared by class only. The live queue holds three kinds in this order,
        // while the archive queue holds two and has no VideoAdYandexSdk.
        assertEquals(Arrays.asList(VideoAdImaSdk.class, VideoAdYandexSdk.class, VideoAdAppodeal.class),
                kinds(VideoAdsPrefs.getInstance().getOnlAdsQueue()));
        assertEquals(Arrays.asList(VideoAdImaSdk.class, VideoAdAppodeal.class), kinds(VideoAdsPrefs.getInstance().getArchAdsQueue()));

        // The archive token made from the playlist's rnd opens a recording on the server.
        long start = System.currentTimeMillis() / 1000 - 7200;
        // start is now in epoch seconds minus 7200, so the requested 3600-second recording ended
        // an hour ago. The token is the rnd code that startup stored, and a 200 reply shows that
        // the server accepts it.
        Request archive = new Request.Builder().url("https://media.example/archive/101/index-" + start + "-3600.m3u8?token="
                + ArchiveRequest.getInstance().getRndCode()).build();
        // try-with-resources closes the response, releasing its body on the app's shared OkHttp
        // client.
        try (Response reply = OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(archive).execute()) {
            assertEquals(200, reply.code());
        }
    }

    @Test
    public void aServerErrorShowsTheLoadErrorAndOpensNothing() throws Exception {
        // Waits for the server before a reply is queued on it.
        StandIn.awaitServer();
        // A fresh random token, stored under "token" in the "registration" preferences, is what
        // answerNextPlaylist is given to pick the playlist request that gets status 500 and an
        // empty JSON object.
        String token = UUID.randomUUID().toString();
        RuntimeEnvironment.getApplication().getSharedPreferences("registration", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        StandIn.answerNextPlaylist(token, 500, "{}");

        final Activity startup = StandIn.open(StartupActivity.class, null).get();
        final TextView title = startup.findViewById(R.id.title_loading);
        // The title becoming visible marks the end of loading; the 20 000 limit leaves time for
        // the failed request to come back.
        StandIn.pump(20_000, () -> title.getVisibility() == View.VISIBLE);

        assertEquals(startup.getString(R.string.playlist_load_error_message), title.getText().toString());
        // Null here means the failure stopped startup before it could open the channel list.
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    /**
     * Maps a queue to the runtime class of each entry, in order, so that a queue can be compared
     * with a list of classes.
     */
    private static List<Class<?>> kinds(VideoAd[] queue) {
        List<Class<?>> kinds = new ArrayList<>();
        for (VideoAd ad : queue) kinds.add(ad.getClass());
        return kinds;
    }
}
