/*
 * Drives ChannelsActivity under Robolectric and compares what it shows with the test server's
 * data. Rows are checked against channels.json and against the tv-guide programme the test fetches
 * itself; favourites are toggled through each row's star and the removal dialog, then read back
 * after the activity is rebuilt. Other tests check that rebuilt tab views leave no extra receivers
 * or day subscriptions, and that sharing offers the server's text. The helpers find a tab's list
 * by its fragment type, read row texts, answer the dialog and sample a logo's centre pixel;
 * screens are closed after each test.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChannelsActivity as StartupActivity opens it: the channel list, favourites and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {

    @After
    public void closeScreens() {
        // Closes the screens this test opened so the next test does not start with them still
        // attached.
        StandIn.closeAll();
    }
    /**
     * The Moscow offset, used to turn the server's epoch seconds into the dates and HH:mm times
     * the rows show.
     */
    private static final ZoneOffset MSK = ZoneOffset.ofHours(3);

    @Test
    public void rowsShowNameLogoLockPromoAndTheTelecastOnAir() throws Exception {
        Activity activity = StandIn.startApp();
        final ListView all = list(activity, ChannelsFragment.class);
        final ListAdapter adapter = all.getAdapter();
        final List<String> pending = Arrays.asList(activity.getString(R.string.load_tls_prg), activity.getString(R.string.not_found_data_about_online_tls));
        final List<View> rows = new ArrayList<>();
        // Rows are built anew on each poll with no view to reuse, so each one reflects the current
        // data; the wait ends once no row shows either pending text.
        assertTrue("programmes loaded", StandIn.pump(20_000, () -> {
            rows.clear();
            for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, all));
            for (View row : rows) if (pending.contains(text(row, R.id.chanel_programm))) return false;
            return true;
        }));

        JSONArray channels = new JSONArray(StartupTest.serverData("channels.json"));
        // Rows and server channels match one to one and in order, so row i is checked against
        // channel i.
        assertEquals(channels.length(), rows.size());
        // One instant for the whole loop, so the expected progress and the programme fetched for
        // it agree; e.g. 10:00-11:00 at 10:30 gives 0.5.
        long now = System.currentTimeMillis();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            View row = rows.get(i);
            String name = c.getString("name");
            assertEquals(name, text(row, R.id.chanel_name));
            // Free channels hide the lock; all others show it.
            assertEquals(name + " lock", c.getBoolean("free") ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.blockImageView).getVisibility());
            assertEquals(name + " background", c.getInt("promo") != 0 ? R.drawable.playlist_promo : R.drawable.playlist_itemus,
                    shadowOf(row.findViewById(R.id.chanel_view).getBackground()).getCreatedFromResId());
            JSONArray onAir = onAir(c.getLong("id"), now);
            // A channel whose programme the server answers with 404 shows the error text and no
            // time.
            if (onAir == null) {
                assertEquals(name, activity.getString(R.string.error_load_tls_prg), text(row, R.id.chanel_programm));
                assertEquals(View.INVISIBLE, row.findViewById(R.id.chanel_time).getVisibility());
                continue;
            }
            // The server gives seconds; the rows work in milliseconds.
            long begin = onAir.getLong(1) * 1000, end = onAir.getLong(2) * 1000;
            DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(MSK);
            assertEquals(name, onAir.getString(0), text(row, R.id.chanel_programm));
            assertEquals(hhmm.format(Instant.ofEpochMilli(begin)) + " - " + hhmm.format(Instant.ofEpochMilli(end)), text(row, R.id.chanel_time));
            // Progress is shown as the layout weight of the coloured bar, checked to within 0.02
            // of elapsed time over duration.
            float progress = ((LinearLayout.LayoutParams) row.findViewById(R.id.colorTv).getLayoutParams()).weight;
            assertEquals(name + " progress", (now - begin) / (float) (end - begin), progress, 0.02f);
        }

        // A stale on-air position is found again by the 10 s refresh (CustomTimer).
        Channels.getInstance().getChannels().get(101L).resetTlsTodayOnlinePos();
        // Right after the reset the first row shows the not-found text; 11 s leaves a margin over
        // the 10 s period for it to read as at first.
        assertEquals(activity.getString(R.string.not_found_data_about_online_tls), text(adapter.getView(0, null, all), R.id.chanel_programm));
        assertTrue(StandIn.pump(11_000, () -> text(adapter.getView(0, null, all), R.id.chanel_programm).equals(text(rows.get(0), R.id.chanel_programm))));

        // Logos of the rows on screen come from the server, each in its channel's colour.
        for (int i = 0; i < all.getChildCount(); i++) {
            // Child i is compared with channel i, which holds only while the list is not scrolled.
            final ImageView logo = all.getChildAt(i).findViewById(R.id.logo);
            StandIn.pump(10_000, () -> logo.getDrawable() != null);
            // The centre pixel must be the channel's colour from channels.json, so a logo from the
            // wrong channel fails.
            assertEquals(Color.parseColor(channels.getJSONObject(i).getString("color")), centrePixel(logo.getDrawable()));
        }
    }

    @Test
    public void aLogoTheServerLacksShowsTheTvIcon() throws Exception {
        // A random token ties the playlist answer below to this test's registration alone.
        String token = UUID.randomUUID().toString();
        RuntimeEnvironment.getApplication().getSharedPreferences("registration", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        JSONObject playlist = StandIn.playlist();
        // The first channel's usesepg is set to 999, a value for which this test expects the
        // server to have no logo.
        playlist.getJSONArray("channels").getJSONObject(0).put("usesepg", 999);
        // The altered playlist is given, with status 200, as the answer to the next playlist
        // request made with this token.
        StandIn.answerNextPlaylist(token, 200, playlist.toString());

        ActivityController<ChannelsActivity> app = openApp();
        final ListView all = list(app.get(), ChannelsFragment.class);
        // Waits until the first row has a drawable, whether a loaded logo or the fallback.
        StandIn.pump(10_000, () -> all.getChildCount() > 0 && ((ImageView) all.getChildAt(0).findViewById(R.id.logo)).getDrawable() != null);
        assertEquals(R.drawable.ic_tv, shadowOf(((ImageView) all.getChildAt(0).findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
        app.pause().stop().destroy();   // its channel 999 is no channel of the other tests' lists
    }

    @Test
    public void favouritesFollowTheStarAndTheDialogAndAreKeptAcrossARestart() throws Exception {
        ActivityController<ChannelsActivity> app = openApp();
        ListView all = list(app.get(), ChannelsFragment.class);
        TextView hint = favHint(app.get());
        assertEquals("none yet", View.VISIBLE, hint.getVisibility());
        // A fresh app with no favourites shows the empty-state hint.
        assertEquals(activityString(R.string.empty_state_favorites_message), hint.getText().toString());

        for (int i = 0; i < 3; i++) star(all, i).performClick();    // added at once
        StandIn.pump(2_000, () -> false);
        // The favourites tab lists them in the order of the full list.
        assertEquals(Arrays.asList("Город ТВ", "Новости 24", "Детский мир"), favNames(app.get()));
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // Starring a channel that is already a favourite opens the removal dialog instead of
        // removing it at once; yes removes it.
        star(all, 1).performClick();                                   // a favourite: asks first
        answer(true);
        star(list(app.get(), FavChannelsFragment.class), 0).performClick();
        // Answering no keeps the favourite.
        answer(false);
        assertEquals(Arrays.asList("Город ТВ", "Детский мир"), favNames(app.get()));
        star(list(app.get(), FavChannelsFragment.class), 0).performClick();
        answer(true);
        assertEquals(Collections.singletonList("Детский мир"), favNames(app.get()));

        ((ViewPager) app.get().findViewById(R.id.pager)).setCurrentItem(1);
        // The activity is destroyed and opened again, so the favourites and the selected tab must
        // come from stored state.
        app.pause().stop().destroy();
        app = openApp();
        assertEquals(Collections.singletonList("Детский мир"), favNames(app.get()));
        assertEquals("the last tab is kept", 1, ((ViewPager) app.get().findViewById(R.id.pager)).getCurrentItem());

        // Removing the last favourite brings the empty-state hint back.
        star(list(app.get(), FavChannelsFragment.class), 0).performClick();
        answer(true);
        assertEquals(Collections.emptyList(), favNames(app.get()));
        assertEquals(View.VISIBLE, favHint(app.get()).getVisibility());
    }

    /** Tabs whose views are made anew leave no favourites receivers and no row subscriptions of the old views behind. */
    @Test
    public void rebuiltTabsKeepOneReceiverAndOneSubscriptionARow() throws Exception {
        ChannelsActivity app = (ChannelsActivity) StandIn.startApp();
        // Reads the favourites controller's private receivers collection by reflection to count
        // them before and after.
        Collection<?> receivers = (Collection<?>) StandIn.field(StandIn.field(app, "favController"), "receivers");
        int registered = receivers.size();
        Channel first = Channels.getInstance().getChannels().get(101L);
        long today = DayData.getInstance().getCurDay().get();
        assertEquals(1, StandIn.dayListeners(first, today));

        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            // Each tab's view is made anew while the fragments stay, as on a configuration change.
            if (f instanceof ChannelsBaseFragment) StandIn.rebuildView(f);
        }
        StandIn.pump(500, () -> false);
        // The count must not grow: the old views' receivers are gone and the new ones replace
        // them.
        assertEquals(registered, receivers.size());
        assertEquals(1, StandIn.dayListeners(first, today));
    }

    @Test
    public void shareOffersTheServersSubjectAndText() throws Exception {
        Activity activity = StandIn.startApp();
        // Returns true only if the activity handled the share item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        JSONObject share = new JSONObject(StartupTest.serverData("app.json")).getJSONObject("share");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(share.getString("subject"), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(share.getString("text"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** StartupActivity, then the ChannelsActivity it opens, with a controller to end it as Android would. */
    private static ActivityController<ChannelsActivity> openApp() throws Exception {
        StandIn.awaitServer();
        // StartupActivity starts ChannelsActivity itself; here that intent is captured and
        // replayed through a controller so the test can later pause, stop and destroy it.
        final Activity startup = StandIn.open(StartupActivity.class, null).get();
        final Intent[] next = new Intent[1];
        // Up to 20 s for StartupActivity to start its next activity.
        assertTrue(StandIn.pump(20_000, () -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null));
        return StandIn.open(ChannelsActivity.class, next[0]);
    }

    /** The server's telecast on air at the time for the channel: [title, begin, end] (s), or null without a programme. */
    private static JSONArray onAir(long id, long now) throws Exception {
        // The day is taken in Moscow time, as yyyyMMdd, for the dt parameter.
        String day = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(MSK).format(Instant.ofEpochMilli(now));
        Request request = new Request.Builder().url("https://tv-guide.example/player/programm_v2.php?epg=" + id + "&dt=" + day).build();
        try (Response reply = OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(request).execute()) {
            // 404 means the channel has no programme for that day.
            if (reply.code() == 404) return null;
            JSONArray telecasts = new JSONArray(reply.body().string());
            for (int i = 0; i < telecasts.length(); i++) {
                JSONArray t = telecasts.getJSONArray(i);
                // A telecast is on air from its begin, inclusive, to its end, exclusive, both in
                // seconds.
                if (t.getLong(1) * 1000 <= now && now < t.getLong(2) * 1000) return t;
            }
        }
        // Reached when the programme exists but no telecast covers the instant.
        throw new AssertionError("nothing on air on channel " + id);
    }

    static ListView list(Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            // Every tab's list has the id listView, so the fragment type decides which list is
            // returned.
            if (type.isInstance(f)) return f.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static TextView favHint(Activity activity) {
        // The empty-state text sits beside the favourites list in the same parent.
        return ((View) list(activity, FavChannelsFragment.class).getParent()).findViewById(R.id.dataStateTextView);
    }

    private static List<String> favNames(Activity activity) throws Exception {
        // Lets pending favourite updates run before the adapter is read.
        StandIn.pump(1_000, () -> false);
        ListAdapter adapter = list(activity, FavChannelsFragment.class).getAdapter();
        List<String> names = new ArrayList<>();
        // Each favourite's row is built fresh from the adapter, so rows off screen are read too.
        for (int i = 0; i < adapter.getCount(); i++) names.add(text(adapter.getView(i, null, null), R.id.chanel_name));
        return names;
    }

    private static View star(ListView list, int row) {
        // The child index equals the row only while the list is not scrolled.
        return list.getChildAt(row).findViewById(R.id.favorite_flag);
    }

    /** Answers the exit_message dialog that asks to remove a favourite. */
    private static void answer(boolean yes) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the latest dialog is the removal prompt before pressing a button on it.
        assertEquals(activityString(R.string.remove_chanel_from_favorits), ((TextView) dialog.findViewById(R.id.textViewAbout)).getText().toString());
        dialog.findViewById(yes ? R.id.setYes : R.id.setNo).performClick();
        StandIn.pump(1_000, () -> false);
    }

    private static String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int centrePixel(Drawable d) {
        // For a layered drawable the top layer is sampled, as the one drawn last.
        if (d instanceof LayerDrawable) d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // The middle pixel, e.g. (50, 50) in a 100x100 bitmap, is where the logo's colour is read.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
