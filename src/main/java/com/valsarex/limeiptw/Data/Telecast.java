/*
 * Represents one broadcast: a title with begin and end times. It can pass between Android
 * components as a Parcelable and report whether it is on air, measured against
 * DateClass.getMoscowTime(). It can also fetch its text description over HTTP, identified by
 * channel id and begin time. That request is asynchronous, so the result reaches
 * ILoadTelecastsDescriptionCallback on an OkHttp callback thread, not the calling thread.
 */
package com.valsarex.limeiptw.Data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.valsarex.limeiptw.DateClass;
import com.valsarex.limeiptw.HttpRequest;
import com.valsarex.limeiptw.OkHttpClientWrapper;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Telecast implements Parcelable {
    private String title;

    private final Calendar beginTime;
    private final Calendar endTime;

    /**
     * Returns a clone so that a caller shifting the returned Calendar cannot move the stored begin
     * time; getEndTime does the same for the end time.
     */
    public Calendar getBeginTime() {
        return (Calendar) beginTime.clone();
    }

    public Calendar getEndTime() {
        return (Calendar) endTime.clone();
    }

    public Telecast(@NonNull String title, @NonNull Calendar beginTime, @NonNull Calendar endTime) {
        this.title = title;

        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /**
     * Reads in the same order writeToParcel writes: title, then begin, then end. Changing the
     * order on only one side would swap or break the fields.
     */
    private Telecast(Parcel in) {
        title = in.readString();

        beginTime = (Calendar) in.readSerializable();
        endTime = (Calendar) in.readSerializable();
    }

    public static final Creator<Telecast> CREATOR = new Creator<Telecast>() {
        @Override
        public Telecast createFromParcel(Parcel in) {
            return new Telecast(in);
        }

        @Override
        public Telecast[] newArray(int size) {
            return new Telecast[size];
        }
    };

    public String getTitle() {
        return title;
    }

    /**
     * @return -1 : ended
     *          0 : broadcasting
     *          1 : no began
     */
    int getBroadcastingState() {
        Calendar now = DateClass.getMoscowTime();

        // An ended broadcast is checked first, and both boundaries count as broadcasting. With
        // begin 10:00 and end 11:00, a now of 11:00 is neither before the end nor after the begin,
        // so the result is 0. At 11:01 the result is -1, and at 09:59 it is 1.
        return  (endTime.before(now)) ? -1 : ((beginTime.after(now)) ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);

        dest.writeSerializable(beginTime);
        dest.writeSerializable(endTime);
    }

    @Override
    public synchronized String toString() {
        return "[" + title + ",  " + beginTime.getTimeInMillis() + "; " + endTime.getTimeInMillis() + "]";
    }

    public void loadDescription(final long chanId, final ILoadTelecastsDescriptionCallback iLoadTelecastsDescriptionCallback) {
        // dt is the begin time in whole seconds: 1700000000999 ms becomes 1700000000 after the
        // integer division.
        Request request = new Request.Builder()
                .url("https://smotri.example/player/description.php?id=" + chanId + "&dt=" + (beginTime.getTimeInMillis() / 1000L))
                .addHeader("User-Agent", HttpRequest.getUserAgent())
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any network failure, such as no connection or a timeout, ends in fail with no
                // retry.
                e.printStackTrace();

                iLoadTelecastsDescriptionCallback.fail();
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                // Only a successful response whose JSON has result equal to ok reaches success,
                // with the message field as the description. A null body, any other result, or a
                // missing field (JSONException) each go to fail.
                if(resp.isSuccessful()) {
                    try {
                        ResponseBody body = resp.body();
                        if(body == null) {
                            iLoadTelecastsDescriptionCallback.fail();
                            return;
                        }

                        JSONObject response = new JSONObject(body.string());
                        if(response.getString("result").equals("ok")) {
                            iLoadTelecastsDescriptionCallback.success(response.getString("message"));
                        } else {
                            iLoadTelecastsDescriptionCallback.fail();
                        }
                    } catch (JSONException e) {
                        iLoadTelecastsDescriptionCallback.fail();
                        e.printStackTrace();
                    }
                } else {
                    // The unsuccessful response is closed here because its body is never read.
                    resp.close();
                    iLoadTelecastsDescriptionCallback.fail();
                }
            }
        });
    }

    public interface ILoadTelecastsDescriptionCallback {
        void success(String description);
        void fail();
    }
}
