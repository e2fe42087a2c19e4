package com.valsarex.limeiptw;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.VideoAdKinds.VideoAd;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdAppodeal;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdImaSdk;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdSkipSet;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdYandexSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of DataUtils.downloadPlaylist for the server's reply, shown to it by the stand-in server's playlist-reply control. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
    private JSONObject reply;

    @Before
    public void setUp() throws Exception {
        StandIn.awaitServer();
        AppContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        reply = StandIn.playlist();
    }

    /** downloadPlaylist's result for this reply. */
    private static boolean load(JSONObject reply) throws Exception {
        // A new token for each call ties the prepared answer to this request alone.
        String token = UUID.randomUUID().toString();
        StandIn.answerNextPlaylist(token, 200, reply.toString());
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // The callback completes the future with the download's boolean result; get waits at most
        // 20 seconds and throws on timeout instead of hanging.
        DataUtils.downloadPlaylist(new JSONArray(), result::complete, "empty", token);
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void aMissingRequiredFieldRefusesTheReplyWhileMissingOptionsTakeDefaults() throws Exception {
        // Removing field c from block f makes the whole reply refused.
        reply.getJSONObject("f").remove("c");
        assertFalse(load(reply));

        // A new reply is taken so this case does not carry the earlier removal.
        reply = StandIn.playlist();
        reply.remove("h");
        reply.getJSONObject("f").remove("i");
        reply.getJSONObject("j").remove("a");
        reply.put("reg_status", 7);
        // The setting is turned off first, so reading true afterwards proves the download set it
        // to its default.
        NotificationSettings.getInstance().setShowInForeground(false);
        assertTrue(load(reply));
        assertEquals("shown by default", true, NotificationSettings.getInstance().isShowInForeground());
    }

    @Test
    public void aBadChannelIsSkippedAndTheOthersKeepTheServersOrder() throws Exception {
        JSONArray channels = reply.getJSONArray("channels");
        // The first three channels are kept, the second loses aspect_ratio, and a copy of the
        // first is appended, renamed and with packs p2 and p1.
        JSONArray three = new JSONArray().put(channels.get(0)).put(channels.get(1)).put(channels.get(2));
        three.getJSONObject(1).remove("aspect_ratio");
        three.put(new JSONObject(channels.getJSONObject(0).toString()).put("channel", "Renamed").put("packs", new JSONArray("[\"p2\",\"p1\"]")));
        three.getJSONObject(2).put("packs", new JSONArray("[\"p1\"]"));
        reply.put("channels", three);

        // The reply is still accepted. The channel without aspect_ratio is dropped, and the
        // renamed copy replaces channel 101 while 101 stays ahead of 103.
        assertTrue(load(reply));
        List<String> names = new ArrayList<>();
        for (Channel c : Channels.getInstance().getChannels().values()) names.add(c.getId() + " " + c.getName());
        assertEquals("a repeated id keeps its place, takes the later entry", Arrays.asList("101 Renamed", "103 Детский мир"), names);
        assertEquals(Arrays.asList("p1", "p2"), DataUtils.packList);
    }

    @Test
    public void adEntriesMakeTheirKindsAndBadOnesAreSkipped() throws Exception {
        // Field a chooses the kind, as the result shows: 1 gives the IMA SDK kind, 0 the Yandex
        // kind and 2 the Appodeal kind. The a.xml entry, the entry with a:9 and the bare string
        // are absent, which leaves six ads.
        reply.getJSONObject("g").put("a", new JSONArray("[{a:1,b:'https://media.example/ads/vast.xml',c:true,d:5,e:0},"
                + "{a:1,b:'https://media.example/ads/a.xml',c:true}, {a:1,b:'https://media.example/ads/b.xml'},"
                + "{a:0,b:true,c:7}, {a:0}, {a:2,b:5}, {a:2,b:1}, {a:9}, 'junk']"));
        reply.getJSONObject("g").put("b", new JSONArray());

        assertTrue(load(reply));
        VideoAd[] online = VideoAdsPrefs.getInstance().getOnlAdsQueue();
        assertEquals(Arrays.<Class<?>>asList(VideoAdImaSdk.class, VideoAdImaSdk.class, VideoAdYandexSdk.class, VideoAdYandexSdk.class,
                VideoAdAppodeal.class, VideoAdAppodeal.class), kinds(online));
        // The first entry's d of 5 becomes its own skip time.
        assertEquals(5, ((VideoAdSkipSet) online[0]).getOurSkipTime().get());
        String tag = ((VideoAdImaSdk) online[0]).getVastTag();
        assertTrue("network 0 gets the device ids: " + tag, tag.startsWith("https://media.example/ads/vast.xml?dvtp=3&")
                && tag.contains("&app=com.valsarex.limeiptw"));
        assertEquals("https://media.example/ads/b.xml", ((VideoAdImaSdk) online[1]).getVastTag());
        assertFalse(((VideoAdSkipSet) online[1]).getSkipAlwaysEnabled());
        // For the Yandex kind the skip time comes from c (7 here), and an entry with only a leaves
        // skip-always off.
        assertEquals(7, ((VideoAdSkipSet) online[2]).getOurSkipTime().get());
        assertFalse(((VideoAdSkipSet) online[3]).getSkipAlwaysEnabled());
        // Orientation value 5 falls back to ORIENT_ANY, while 1 gives ORIENT_PORT.
        assertEquals("unknown orientation", VideoAdAppodeal.ORIENT_ANY, ((VideoAdAppodeal) online[4]).getOrient().get());
        assertEquals(VideoAdAppodeal.ORIENT_PORT, ((VideoAdAppodeal) online[5]).getOrient().get());
        // An empty b array leaves the archive queue empty.
        assertEquals(0, VideoAdsPrefs.getInstance().getArchAdsQueue().length);
    }

    @Test
    public void blockingOptionsGoToTheAllAdsAndAppodealBlocks() throws Exception {
        // These options set a 600-second, two-click rule for all ads and a one-click rule for
        // Appodeal, as the checks below show.
        reply.put("f", new JSONObject("{c:true, f:true, d:600, g:true, e:2, i:{a:false, c:true, d:1}}"));
        assertTrue(load(reply));
        assertTrue(VideoAdsPrefs.getInstance().isNoShowAdFirstTime());
        AdVideoBlocking all = AdVideoBlocking.getAllAdInstance(), apd = AdVideoBlocking.getApdInstance();
        long now = System.currentTimeMillis();
        // Blocking started 599 s ago is still inside the 600 s window, so the preroll request is
        // blocked; started 601 s ago it is not.
        all.startBlocking(now - 599_000);
        assertTrue("600 s and 2 clicks", all.isBlockRequestPreroll());
        all.startBlocking(now - 601_000);
        assertFalse(all.isBlockRequestPreroll());
        // Started at time 0, the Appodeal block is far outside any window, so only clicks decide:
        // one click blocks, and a second click no longer does.
        apd.startBlocking(0);
        apd.incClickTlsCounter();
        assertTrue("appodeal: clicks only, 1 click", apd.isBlockRequestPreroll());
        apd.incClickTlsCounter();
        assertFalse(apd.isBlockRequestPreroll());

        // With c, f and g false the reply is still accepted, and neither check blocks a block that
        // has just started.
        reply.put("f", new JSONObject("{c:false, f:false, g:false}"));
        assertTrue(load(reply));
        all.startBlocking(now);
        assertFalse("both checks off", all.isBlockRequestPreroll());
    }

    @Test
    public void theArchiveCodeSwapsPairsAroundTheCentreInTheFirstBytesParityOrder() throws Exception {
        assertTrue(load(reply.put("rnd", "abcdefgh")));     // 'a' odd: pairs from 1, centre, pairs from 0
        assertEquals("caefgdbh", ArchiveRequest.getInstance().getRndCode());
        assertTrue(load(reply.put("rnd", "bcdefghi")));     // 'b' even: pairs from 0, centre, pairs from 1
        assertEquals("chbgdefi", ArchiveRequest.getInstance().getRndCode());
    }

    /**
     * Lists each queued ad's class in queue order, so the kinds and their order are compared as
     * one list.
     */
    private static List<Class<?>> kinds(VideoAd[] queue) {
        List<Class<?>> kinds = new ArrayList<>();
        for (VideoAd ad : queue) kinds.add(ad.getClass());
        return kinds;
    }
}
