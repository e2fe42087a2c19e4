/*
 * Posts the user's subscription packs and identifiers to a playlist endpoint and, when the reply
 * arrives asynchronously, parses one JSON document into app-wide singletons: the server clock
 * offset, the current day, a code rebuilt from scrambled bytes, registration and share texts,
 * notification and ad settings, ad queues, channels and regions. The caller learns the outcome
 * only through DownloadPlaylistCallback: true once every section is applied, false on network
 * failure, a non-2xx status, an empty body or a missing required key. Singletons are written while
 * parsing proceeds, so a reply that fails partway leaves the earlier sections applied. Nested
 * helpers turn ad entries into VideoAd objects and, for one network, add device and advertising
 * ids to the ad tag URL.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.Regionals;
import com.valsarex.limeiptw.Data.Regions;
import com.valsarex.limeiptw.VideoAdKinds.VideoAd;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdAppodeal;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdImaSdk;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdYandexSdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DataUtils {
    /**
     * Receives the result of downloadPlaylist on OkHttp's background thread, not the main thread,
     * so UI work must be posted back by the implementer.
     */
    interface DownloadPlaylistCallback {
        void callback(boolean result);
    }

    static AtomicInteger countClick;
    /**
     * Distinct pack ids seen across all channels of the last parsed reply, in first-seen order;
     * replaced by a fresh list on each reply.
     */
    static ArrayList<String> packList;
    static boolean isHeadenAds;

    /**
     * Returns at once; the request is enqueued and the result is delivered later through callback.
     */
    static void downloadPlaylist(@NonNull JSONArray idPacks, final DownloadPlaylistCallback callback /*async*/, String guid, @Nullable String advid) {
        FormBody.Builder fb_builder = new FormBody.Builder();
        // The pack ids travel as the JSON text of the array, for example ["1","5"], in one form
        // field.
        fb_builder.add("subs_packs", idPacks.toString());
        // The string "empty" is a sentinel meaning no guid, so the info field is left out rather
        // than sent with that value.
        if (!guid.equals("empty"))
            fb_builder.add("info", guid);
        if (advid != null) {
            fb_builder.add("token", advid);
        }
        final RequestBody formBody = fb_builder.build();

        // FORCE_NETWORK bypasses any HTTP cache, so each call reflects the server's current
        // channel availability and settings.
        final Request request = new Request.Builder()
                .url("https://smotri.info-link.ru/player/playlist_v5.php")
                .addHeader("User-Agent", HttpRequest.getUserAgent())
                .post(formBody)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        Log.d("qwers", HttpRequest.getUserAgent() + "");
        // The shared client from OkHttpClientWrapper is used, so its configuration applies to this
        // request.
        OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.callback(false);
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                // isSuccessful covers status codes 200 to 299; any other status is treated as
                // failure without reading the body.
                if (resp.isSuccessful()) {
                    try {
                        final ResponseBody responseBody = resp.body();
                        if (responseBody != null) {
                            // Parsing from here on uses getJSONObject and getString for required
                            // keys, whose JSONException is caught at the end and reported as
                            // false.
                            final JSONObject jSrv = new JSONObject(responseBody.string());
                            final JSONObject currentTime = jSrv.getJSONObject("current_time");
                            // Stores the server-minus-device offset in milliseconds; for example,
                            // server time 1000 s and a device at 998000 ms give 2000, meaning the
                            // device clock is 2 s behind.
                            DateClass.setTimeDiffMskDev(
                                    currentTime.getLong("time") * 1000L
                                            - Calendar.getInstance().getTimeInMillis());
                            DateClass.timezone = currentTime.getInt("timezone");
                            // getMoscowTime already uses the offset set just above, so mskTime is
                            // the server's clock, while deviceTime is the device's local wall
                            // clock; toMyDateTime compares them by their field readings to minute
                            // precision.
                            final DateTime mskTime = DateClass.toMyDateTime(DateClass.getMoscowTime());
                            final DateTime deviceTime =
                                    DateClass.toMyDateTime(Calendar.getInstance());

                            // Differences within three minutes either way count as zero; beyond
                            // that hoursDifference takes the whole difference in minutes, device
                            // minus Moscow. A device in UTC+5 with a correct clock reads two hours
                            // ahead, giving 120.
                            final DateTime startErrMskTime = mskTime.minusMinutes(3);
                            final DateTime endErrMskTime = mskTime.plusMinutes(3);
                            if (deviceTime.isBefore(startErrMskTime)) {
                                DateClass.hoursDifference =
                                        (int) (new Duration(mskTime, deviceTime)).getStandardMinutes();
                            } else if (deviceTime.isAfter(endErrMskTime)) {
                                DateClass.hoursDifference =
                                        (int) (new Duration(mskTime, deviceTime)).getStandardMinutes();
                            } else {
                                DateClass.hoursDifference = 0;
                            }

                            // Moscow midnight of the server's current day, in epoch milliseconds,
                            // becomes the day marker in DayData.
                            final Calendar today_day = DateClass.getMoscowTime();
                            today_day.set(Calendar.HOUR_OF_DAY, 0);
                            today_day.set(Calendar.MINUTE, 0);
                            today_day.set(Calendar.SECOND, 0);
                            today_day.set(Calendar.MILLISECOND, 0);
                            DayData.getInstance().initCurDay(today_day.getTimeInMillis());

                            PurchasesData.latestVersionSubsRemoveAds = jSrv.getString("id_target_version_subs_admob_remove_ads");

                            /*--- rnd ---*/
                            try {
                                // The server sends the code with bytes shuffled; the steps below
                                // undo the shuffle in place before the result is stored in
                                // ArchiveRequest.
                                final String rnd_string = jSrv.getString("rnd");
                                byte[] rnd_bytes = rnd_string.getBytes("US-ASCII");
                                final int odd_byte_index;
                                // The parity of the first byte is read before any swap, so it
                                // alone selects which alternating pair grid each of the two pair
                                // swaps uses.
                                if (rnd_bytes[0] % 2 == 0) {
                                    odd_byte_index = 0;
                                } else {
                                    odd_byte_index = 1;
                                }
                                // With start 0 and length 6, pairs (0,1) and (2,3) are swapped and
                                // the final pair is left; with start 1, pairs (1,2) and (3,4).
                                rnd_bytes = swapPairs(rnd_bytes, odd_byte_index);
                                // For length 8 the centre is index 4: i=0 swaps the centre with
                                // itself and i=2 swaps indexes 2 and 6.
                                rnd_bytes = swapAroundCentre(rnd_bytes);
                                // The second pair swap uses the opposite grid to the first, so
                                // together they touch every adjacent boundary once.
                                rnd_bytes = swapPairs(rnd_bytes, (odd_byte_index==0?1:0));
                                // The bytes are decoded with the platform's default charset, which
                                // agrees with US-ASCII for ASCII input.
                                final String rnd_code = new String(rnd_bytes);
                                ArchiveRequest.getInstance().setRndCode(rnd_code);
                            } catch (UnsupportedEncodingException e) {e.printStackTrace();}

                            try {
                                // Only 1 and 2 are stored; any other number, or a missing or
                                // non-integer reg_status, stores null.
                                final int regStatus = jSrv.getInt("reg_status");
                                if (regStatus == 1 || regStatus == 2) {
                                    RegData.getInstance().setStatus(regStatus);
                                } else {
                                    RegData.getInstance().setStatus(null);
                                }
                            } catch (JSONException e) {
                                RegData.getInstance().setStatus(null);
                            }

                            // Section "i" is required: its three strings go to ShareApp as subject
                            // and text and to RegData as description, and a missing one fails the
                            // whole reply.
                            JSONObject jsonShare = jSrv.getJSONObject("i");
                            final String share_subject = jsonShare.getString("a");
                            ShareApp.getInstance().setSubject(share_subject);
                            final String share_text = jsonShare.getString("b");
                            ShareApp.getInstance().setText(share_text);
                            RegData.getInstance().setDescription(jsonShare.getString("c"));
                            final JSONObject jNotification = jSrv.getJSONObject("j");
                            // A missing flag in section "j" falls back to true, but section "j"
                            // itself is required.
                            try {
                                NotificationSettings.getInstance().setShowInForeground(jNotification.getBoolean("a"));
                            } catch (JSONException e) {
                                NotificationSettings.getInstance().setShowInForeground(true);
                            }
                            // Section "f" is required even though each of its entries read below
                            // is optional except "c".
                            JSONObject jVideoAd = jSrv.getJSONObject("f");
                            try {
                                VideoAdImaSdk.initAftNoClbTime(jVideoAd.getInt("h"));
                            } catch (JSONException ignored) {
                            }
                            // Section "h" is optional; if "a" is present but "b" is missing, the
                            // enabled flag is already set when the exception skips the time.
                            try {
                                final JSONObject japdExitFls = jSrv.getJSONObject("h");
                                ApdExitFls.getInstance().setEnabled(japdExitFls.getBoolean("a"));
                                ApdExitFls.getInstance().setTime(japdExitFls.getInt("b"));
                            } catch (JSONException ignored) {
                            }
                            // Section "g" must hold both arrays: "a" is the online queue and "b"
                            // the archive queue given to VideoAdsPrefs.
                            JSONObject jVideoAdQueues = jSrv.getJSONObject("g");
                            VideoAd[] av_video_ad_online = toVideoAdArr(jVideoAdQueues.getJSONArray("a"));
                            VideoAd[] av_video_ad_archive = toVideoAdArr(jVideoAdQueues.getJSONArray("b"));
                            VideoAdsPrefs.getInstance().initialize(av_video_ad_online, av_video_ad_archive);
                            AdVideoBlocking obj_all_ad;
                            // The all-ad blocker reads its enable flags from "f" and "g" and their
                            // values from "d" and "e"; a missing flag leaves that blocker's
                            // current setting untouched.
                            obj_all_ad = AdVideoBlocking.getAllAdInstance();
                            try {
                                boolean is_AftShowByTimeoutEn = jVideoAd.getBoolean("f");
                                obj_all_ad.setTimeoutBlockEnabled(is_AftShowByTimeoutEn);
                                if (is_AftShowByTimeoutEn) {
                                    obj_all_ad.setAftShowTimeoutBlockRequestPreroll(jVideoAd.getInt("d"));
                                }
                            } catch (JSONException ignored) {
                            }
                            try {
                                boolean is_AftShowByClickEn = jVideoAd.getBoolean("g");
                                obj_all_ad.setClickBlockEnabled(is_AftShowByClickEn);
                                if (is_AftShowByClickEn) {
                                    obj_all_ad.setClickTlsCount(jVideoAd.getInt("e"));
                                }
                            } catch (JSONException ignored) {
                            }
                            // The same variable is reused for the Apd blocker, whose settings live
                            // in the nested object "i" with keys "a" to "d" in the same roles.
                            obj_all_ad = AdVideoBlocking.getApdInstance();
                            JSONObject jApdVideoAd;
                            // A missing "i" is not an error: the Apd blocker then keeps whatever
                            // settings it already had.
                            try {
                                jApdVideoAd = jVideoAd.getJSONObject("i");
                            } catch (JSONException ignored) {
                                jApdVideoAd = null;
                            }
                            if (jApdVideoAd != null) {
                                try {
                                    boolean is_AftShowByTimeoutEn = jApdVideoAd.getBoolean("a");
                                    obj_all_ad.setTimeoutBlockEnabled(is_AftShowByTimeoutEn);
                                    if (is_AftShowByTimeoutEn) {
                                        obj_all_ad.setAftShowTimeoutBlockRequestPreroll(jApdVideoAd.getInt("b"));
                                    }
                                } catch (JSONException ignored) {
                                }
                                try {
                                    boolean is_AftShowByClickEn = jApdVideoAd.getBoolean("c");
                                    obj_all_ad.setClickBlockEnabled(is_AftShowByClickEn);
                                    if (is_AftShowByClickEn) {
                                        obj_all_ad.setClickTlsCount(jApdVideoAd.getInt("d"));
                                    }
                                } catch (JSONException ignored) {
                                }
                            }
                            // "c" is required, so a reply lacking it fails after the ad settings
                            // above have already been applied.
                            VideoAdsPrefs.getInstance().setNoShowAdFirstTime(jVideoAd.getBoolean("c"));

                            /*--PARSE CHANNELS--*/
                            JSONArray jAr = jSrv.getJSONArray("channels");
                            // LinkedHashMap keeps channels in server order; a repeated id replaces
                            // the earlier channel's value while keeping its original position.
                            LinkedHashMap<Long, Channel> channels = new LinkedHashMap<>();
                            // Both the pack list and the flag are reset before the loop, so they
                            // describe only this reply.
                            packList = new ArrayList<>();
                            isHeadenAds = false;
                            for (int i = 0; i < jAr.length(); i++) {
                                try {
                                    final JSONObject item = jAr.getJSONObject(i);
                                    final long channelId = item.getLong("usesepg");
                                    // The ratio arrives as text like "16/9" and becomes 16f/9f,
                                    // about 1.78, when the Channel is built.
                                    final String ar[] = item.getString("aspect_ratio").split("/");
                                    final Boolean isFree = item.getBoolean("f");
                                    final Boolean availableForUser = item.getBoolean("available");
                                    // Reset above for each reply; true when any paid channel is
                                    // available to the user.
                                    if (!isFree && availableForUser) isHeadenAds = true;
                                    final ArrayList<String> channelPackIndexes = new ArrayList<>();
                                    final JSONArray array = item.getJSONArray("packs");
                                    for (int j=0; j<array.length(); j++) {
                                        channelPackIndexes.add(array.getString(j));
                                        // For channels with packs ["1","2"] and then ["2","3"],
                                        // packList ends as ["1","2","3"].
                                        if (packList.indexOf(array.getString(j)) < 0)
                                            packList.add(array.getString(j));
                                    }
                                    // A channel missing any required key is skipped by the catch
                                    // below, and the remaining channels are still parsed.
                                    final Channel channel = new Channel(channelId, item.getString("channel"), item.getString("url"),
                                            item.getString("url_archive"), item.getBoolean("with_archive"),
                                            Float.valueOf(ar[0]) / Float.valueOf(ar[1]), channelPackIndexes, availableForUser, item.getInt("region_code"), item.getInt("promo"), true /*default*/, isFree);
                                    channels.put(channel.getId(), channel);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Channels.getInstance().setChannels(channels);
                            /*--PARSE_REGIONS--*/
                            JSONArray jAr_Regions = jSrv.getJSONArray("regions");
                            // Regions are keyed by id in server order, and an entry missing id,
                            // name or channel is skipped.
                            LinkedHashMap<Long, Regions> regions_channels = new LinkedHashMap<>();
                            for (int i = 0; i < jAr_Regions.length(); i++) {
                                try {
                                    final JSONObject item = jAr_Regions.getJSONObject(i);
                                    final long regionID = item.getLong("id");
                                    final Regions regions_data =
                                            new Regions(regionID, item.getString("name"), item.getString("channel"));
                                    regions_channels.put(regions_data.getId(), regions_data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Regionals.getInstance().setRegionals(regions_channels);
                            // Reached only after channels and regions are both stored, so true
                            // means the whole reply was applied.
                            callback.callback(true);
                        } else {
                            callback.callback(false);
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                        callback.callback(false);
                    }
                } else {
                    // The body is closed here because it is not read on this path.
                    resp.close();
                    callback.callback(false);
                }
            }

            // Entries with unknown kinds or missing required fields are dropped, so the array may
            // be shorter than the JSON array or empty.
            @NonNull
            private VideoAd[] toVideoAdArr(JSONArray jsonArray) throws JSONException {
                List<VideoAd> list = new ArrayList<>();
                for (int i=0; i<jsonArray.length(); i++) {
                    try {
                        list.add(parseVideoAd(jsonArray.getJSONObject(i)));
                    } catch(JSONException | IllegalArgumentException ignored) {
                    }
                }
                return list.toArray(new VideoAd[list.size()]);
            }

            // Key "a" selects the ad kind: 1 builds VideoAdImaSdk, 0 VideoAdYandexSdk, 2
            // VideoAdAppodeal; any other value throws IllegalArgumentException, which toVideoAdArr
            // treats as a skipped entry.
            private VideoAd parseVideoAd(JSONObject jsonObject) throws JSONException, IllegalArgumentException {
                VideoAd videoAd;
                final int id = jsonObject.getInt("a");
                switch(id) {
                    case 1:
                        Boolean isSkipAlwaysEnabled = null;
                        final VideoAdImaSdk videoAdImaSdk = new VideoAdImaSdk(jsonObject.getString("b"));
                        try {
                            isSkipAlwaysEnabled = jsonObject.getBoolean("c");
                        } catch(JSONException ignored) {
                        }
                        if (isSkipAlwaysEnabled != null) {
                            videoAdImaSdk.setSkipAlwaysEnabled(isSkipAlwaysEnabled);
                            // When skipping is enabled the skip time "d" becomes required, and its
                            // absence drops the whole entry.
                            if (isSkipAlwaysEnabled) videoAdImaSdk.initSkipTime(jsonObject.getInt("d"));
                        }
                        Integer networkId = null;
                        try {
                            networkId = jsonObject.getInt("e");
                        } catch (JSONException ignored) {
                        }
                        // Network id 0 makes the tag URL carry device identification query
                        // parameters; other ids leave the tag as given.
                        if (networkId != null) {
                            switch (networkId) {
                                case 0:
                                    videoAdImaSdk.setVastTag(VideonowIdentification.addToPath(videoAdImaSdk.getVastTag()));
                                    break;
                            }
                        }
                        videoAd = videoAdImaSdk;
                        break;
                    case 0:
                        Boolean isYandexAdSkipAlwaysEnabled = null;
                        final VideoAdYandexSdk videoAdYandexSdk = new VideoAdYandexSdk();
                        try {
                            isYandexAdSkipAlwaysEnabled = jsonObject.getBoolean("b");
                        } catch(JSONException ignored) {
                        }
                        if (isYandexAdSkipAlwaysEnabled != null) {
                            videoAdYandexSdk.setSkipAlwaysEnabled(isYandexAdSkipAlwaysEnabled);
                            if (isYandexAdSkipAlwaysEnabled) {
                                videoAdYandexSdk.initSkipTime(jsonObject.getInt("c"));
                            }
                        }
                        videoAd = videoAdYandexSdk;
                        break;
                    case 2:
                        // Orientation stays 0 when "b" is missing; values other than 1 or 2 also
                        // leave 0 but are reported to FirebaseCrash.
                        int orientation = 0;
                        try {
                            int srvOrientation = jsonObject.getInt("b");
                            switch(srvOrientation) {
                                case 1:
                                case 2:
                                    orientation = srvOrientation;
                                    break;
                                default:
                                    FirebaseCrash.report(new Exception("orient bad value"));
                                    break;
                            }
                        } catch(JSONException ignored) {
                        }
                        videoAd = new VideoAdAppodeal(orientation);
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                return videoAd;
            }
        });
    }

    /*swap pairs bytes*/
    private static byte[] swapPairs(byte[] bytes, int start) {
        // Modifies and returns the same array; the bound i < length - (2 - start) keeps i+1 inside
        // the array, so a trailing odd byte is never swapped.
        for (int i=start; i < (bytes.length-(2-start)); i+=2) {
            final byte swap_elem = bytes[i+1];
            bytes[i+1] = bytes[i];
            bytes[i] = swap_elem;
        }
        return bytes;
    }

    /*swap around centre bytes*/
    private static byte[] swapAroundCentre(byte[] bytes) {
        // Only even offsets from the centre are swapped, and the same array is modified and
        // returned.
        for (int i=0; i<(bytes.length / 2); i++) {
            if (i % 2 == 0) {
                final byte swap_elem = bytes[bytes.length / 2 - i];
                bytes[bytes.length / 2 - i] = bytes[bytes.length / 2 + i];
                bytes[bytes.length / 2 + i] = swap_elem;
            }
        }
        return bytes;
    }

    /**
     * Builds the query parameters that one ad network's tag URL is given.
     */
    private static class VideonowIdentification {

        /**
         * Appends dvtp, advid, adid and app to any query the URL already has; for example, a tag
         * ending in ?x=1 becomes ?x=1&dvtp=3&advid=…&adid=…&app=com.valsarex.limeiptw.
         */
        static String addToPath(String url) {
            final String DEVICE_ID_PARAM_NAME = "adid";
            final String ADVERTISTING_ID_PARAM_NAME = "advid";
            final String DEVICE_TYPE_PARAM_NAME = "dvtp";
            final String APP_PACKAGE_PARAM_NAME = "app";
            final String APP_NAME = "com.valsarex.limeiptw";

            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter(DEVICE_TYPE_PARAM_NAME, String.valueOf(VideonowIdsSource.DEVICE_TYPE));
            builder.appendQueryParameter(ADVERTISTING_ID_PARAM_NAME, VideonowIdsSource.getAdvertisingID());
            builder.appendQueryParameter(DEVICE_ID_PARAM_NAME, VideonowIdsSource.getAndroidDeviceID());
            builder.appendQueryParameter(APP_PACKAGE_PARAM_NAME, APP_NAME);
            return builder.build().toString();
        }

        private static class VideonowIdsSource {

            /**
             * Fixed device type value sent as the dvtp parameter.
             */
            private static final int DEVICE_TYPE = 3;

            /**
             * Prefers ANDROID_ID, falls back to a UUID derived from the telephony device id, and
             * finally to a random UUID; any exception along the way, such as a denied permission,
             * is swallowed.
             */
            @NonNull
            private static String getAndroidDeviceID() {
                String deviceId = null;
                try {
                    final Context context = AppContext.getInstance().getContext();
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // An empty ANDROID_ID or one equal to this fixed value is not used, and the
                    // telephony fallback is tried instead.
                    if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        final String deviceImei = tm.getDeviceId();
                        if (deviceImei != null) {
                            // nameUUIDFromBytes is deterministic, so the same device id always
                            // maps to the same UUID.
                            deviceId = UUID.nameUUIDFromBytes(deviceImei.getBytes("utf8")).toString();
                        }
                    } else {
                        deviceId = androidId;
                    }
                } catch (Exception ignored) {
                }
                if (deviceId == null) {
                    // A random UUID differs on every call, so the adid parameter then changes each
                    // time a tag is built.
                    deviceId = UUID.randomUUID().toString();
                }
                return deviceId;
            }

            /**
             * getAdvertisingIdInfo blocks and must not run on the main thread; here it is reached
             * from the OkHttp callback thread. It returns null when the id cannot be read.
             */
            @Nullable
            private static String getAdvertisingID() {
                String advertisingId = null;
                try {
                    final AdvertisingIdClient.Info advertisingInfo =
                            AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getInstance().getContext());
                    if (advertisingInfo != null) {
                        // With ad tracking limited, a fixed constant is sent instead of the real
                        // id.
                        if (advertisingInfo.isLimitAdTrackingEnabled()) {
                            advertisingId = "00000000-0000-0000-0000-000000000000";
                        } else {
                            advertisingId = advertisingInfo.getId();
                        }
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException |
                        GooglePlayServicesRepairableException ignored) {
                }
                return advertisingId;
            }
        }
    }
}
