package com.valsarex.limeiptw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.PackData;
import com.valsarex.limeiptw.Data.PacksSubs;
import com.valsarex.limeiptw.InAppBillingUtil.Inventory;
import com.valsarex.limeiptw.InAppBillingUtil.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The packs of a paid channel and the subscriptions screen, as an unpaid user meets them; and the
 * owned-purchase filters that decide paid and unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {

    @After
    public void closeScreens() {
        StandIn.closeAll();
    }
    /** A paid channel in two packs (pack_sport, pack_max). */
    private static final long PAID = 106;

    @Test
    public void paidChannelListsItsPacksAndBuyingEndsUnpaid() throws Exception {
        VideoViewActivity video = openPaidChannel(StandIn.startApp());
        // The shared PacksSubs holds all three packs, while the channel's own list shows only the
        // two that include it.
        assertEquals("every pack of Pack.get", 3, PacksSubs.getInstance().getPacks().size());
        ListView packs = packList(video, SubsPacksFragment.TAG);
        assertEquals(2, packs.getCount());
        assertTrue(StandIn.visibleTexts(video).containsAll(Arrays.asList(
                "Каналов (2): Спорт Арена, Футбол Плюс", "Стоимость: 149 руб.",
                "Каналов (2): Футбол Плюс, Кино Хит", "Стоимость: 299 руб.", " 1 месяц")));

        // Clicking the first row opens that pack's dialog with its name and price; its sub_dismiss
        // button then shows the toast.
        shadowOf(packs).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Спорт\"", text(dialog, R.id.name_sub));
        assertTrue(text(dialog, R.id.subInfo).contains("149 руб."));
        dialog.findViewById(R.id.sub_dismiss).performClick();
        assertEquals(video.getString(R.string.begin_sing_in_play_market), ShadowToast.getTextOfLatestToast());
    }

    /** The menu offers Subscriptions only once a paid channel's screen has loaded the packs. */
    @Test
    public void subscriptionsScreenListsThePacksShowsTheTermsAndBuyingEndsUnpaid() throws Exception {
        // Clearing the shared packs keeps packs left by an earlier test from affecting the menu
        // check.
        PacksSubs.getInstance().setPacks(null);    // as in a new process
        Activity channels = StandIn.startApp();
        assertFalse(subscriptionsOffered(channels));
        // Opening a paid channel loads the packs; going back to the channel list then shows the
        // Subscriptions item.
        StandIn.back(openPaidChannel(channels), channels);
        assertTrue(subscriptionsOffered(channels));
        shadowOf(channels).clickMenuItem(R.id.action_subscriptions);
        final Activity subs = StandIn.follow(shadowOf(channels).getNextStartedActivity());
        // The list fills asynchronously, so the test waits up to five seconds for all three packs.
        assertTrue(StandIn.pump(5_000, () -> packList(subs, SubscriptionsFragment.TAG).getCount() == 3));
        ListView packs = packList(subs, SubscriptionsFragment.TAG);
        for (int i = 0; i < packs.getCount(); i++) {
            // Each row is built through the adapter. A pack whose SKU is in DataUtils.packList
            // shows its logo and hides its price; any other pack shows the price instead.
            View row = packs.getAdapter().getView(i, null, packs);
            boolean inPlaylist = DataUtils.packList.contains(((PackData) packs.getItemAtPosition(i)).getSku());
            assertEquals(inPlaylist, row.findViewById(R.id.logo).getVisibility() == View.VISIBLE);
            assertEquals(!inPlaylist, row.findViewById(R.id.priceSetting).getVisibility() == View.VISIBLE);
        }
        assertTrue(StandIn.visibleTexts(subs).contains("Стоимость: 199 руб."));

        // The if_subscription button opens a dialog that explains subscriptions.
        subs.findViewById(R.id.if_subscription).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.subInfo).startsWith("Подписка на пакет открывает все его каналы."));

        shadowOf(packs).performItemClick(0);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("Оформить подписку", text(buy, R.id.sub_dismiss));
        buy.findViewById(R.id.sub_dismiss).performClick();
        assertEquals(subs.getString(R.string.begin_sing_in_play_market), ShadowToast.getTextOfLatestToast());

        // turned before it has read the packs, the screen reads them anew
        CountDownLatch busy = new CountDownLatch(1);
        // This task holds AsyncTask's serial executor until the latch opens, so any AsyncTask the
        // screen queues there waits behind it while the screen is recreated.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { busy.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        });
        ActivityController<SubscriptionsActivity> turned = StandIn.open(SubscriptionsActivity.class, null);
        try {
            turned.recreate();
        } finally {
            // The latch opens in finally, so the executor is freed even if recreate throws;
            // otherwise later AsyncTasks in the process would never run.
            busy.countDown();
        }
        // The recreated screen still reaches all three packs.
        assertTrue(StandIn.pump(5_000, () -> packList(turned.get(), SubscriptionsFragment.TAG).getCount() == 3));
    }

    @Test
    public void ownedPurchasesAreFilteredBySkuPattern() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String removeAds = context.getString(R.string.rem_ad_purchase_regex);
        String pack = context.getString(R.string.pack_purchase_regex);
        Inventory inventory = new Inventory();
        // Of the three SKUs only pack_sport passes the pack pattern, as the size and token checks
        // show, and none passes the remove-ads pattern.
        for (String sku : new String[]{"pack_sport", "pack_", "old_pack_kino"}) {
            // Each purchase is built from an item type and minimal JSON; the token shows which
            // purchase the filter returned.
            inventory.mPurchaseMap.put(sku, new Purchase("subs", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\"}"));
        }
        assertFalse(inventory.hasOwnedPurchasesFilterSku(removeAds));
        List<Purchase> packs = inventory.getOwnedPurchasesFilterSku(pack);
        assertEquals(1, packs.size());
        assertEquals("t-pack_sport", packs.get(0).getToken());

        // Adding a remove_ads_v2 purchase makes the remove-ads check pass.
        inventory.mPurchaseMap.put("remove_ads_v2", new Purchase("inapp", "{\"productId\":\"remove_ads_v2\"}"));
        assertTrue(inventory.hasOwnedPurchasesFilterSku(removeAds));
    }

    /** Taps the paid channel's row and waits until its screen lists the channel's packs. */
    private static VideoViewActivity openPaidChannel(Activity channels) throws Exception {
        // The row is clicked by channel id, and the wait lasts up to 15 seconds for the pack list
        // to exist and hold at least one row.
        final VideoViewActivity video = (VideoViewActivity) StandIn.follow(VideoAdsTest.clickChannel(channels, PAID));
        assertTrue(StandIn.pump(15_000, () -> packList(video, SubsPacksFragment.TAG) != null
                && packList(video, SubsPacksFragment.TAG).getCount() > 0));
        return video;
    }

    private static boolean subscriptionsOffered(Activity channels) throws Exception {
        StandIn.pump(100, () -> false);    // the toolbar prepares its menu on the next frame
        return ((Toolbar) channels.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_subscriptions).isVisible();
    }

    private static ListView packList(Activity activity, String tag) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null while the fragment is absent or has no view yet, so callers can poll until
        // it appears.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
