/*
 * Header above the video that shows the channel name, the title of the telecast now playing, and a
 * button for that telecast's details. All data comes from the host activity through
 * IVideoViewActData. For channels with a programme, the button opens a dialog whose description is
 * fetched on a background thread. A receiver registered with the host refreshes the title whenever
 * the played telecast changes. onResume refreshes the title as well, and onDestroyView unregisters
 * the receiver.
 */
package com.valsarex.limeiptw;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.Telecast;

public class HeaderVideoFragment extends Fragment {
    public static final String TAG = "HEADER_VIDEO_FRAGMENT_TAG";
    private ImageView descImgBtn;
    private TextView textViewChannelName;
    private TextView textViewTelecastTitle;
    private TextView textViewTelecastTime;
    private IVideoViewActData iVideoViewActData;
    private VideoViewActivity.IChangeTlsPlayedReceiver iChangeTlsPlayedReceiver;

    public HeaderVideoFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IVideoViewActData; any other context makes this cast throw
        // ClassCastException.
        iVideoViewActData = (IVideoViewActData) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View viewHeader = inflater.inflate(R.layout.header_video_fragment, container, false);

        textViewChannelName = viewHeader.findViewById(R.id.channelName);
        textViewTelecastTitle = viewHeader.findViewById(R.id.telecastTitle);
        descImgBtn = viewHeader.findViewById(R.id.descImgBtn);

        // The channel name is set once here; only the telecast title is refreshed later.
        textViewChannelName.setText(iVideoViewActData.getChannelName());
        // Without a programme the button gets no listener and no receiver is registered, so
        // onDestroyView has nothing to remove.
        if (iVideoViewActData.channelWithTvProgram()) {

            descImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is built on every tap.
                    final Dialog dialog = new Dialog(getContext());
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

                    TextView time = dialog.findViewById(R.id.time_epg);
                    // Read at tap time, so the dialog describes whichever telecast is playing at
                    // that moment.
                    final Telecast playedTelecast = iVideoViewActData.getTlsPlayed();
                    // With no played telecast the dialog is built but never shown, so the tap has
                    // no visible effect.
                    if (playedTelecast != null) {
                        time.setText(DateClass.getPeriodFormat(
                                DateClass.addHoursDifference(playedTelecast.getBeginTime()),
                                DateClass.addHoursDifference(playedTelecast.getEndTime())));

                        TextView name_epg = dialog.findViewById(R.id.name_epg);
                        name_epg.setText(playedTelecast.getTitle());

                        // Placeholder text until the background load reports back.
                        epgText.setText(R.string.loadDescription);

                        // Loading starts when the dialog appears rather than on the tap, so the
                        // time and title are already on screen while the description loads.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // A plain thread keeps loadDescription off the main thread. Both
                                // callbacks post to epgText, so the text is set on the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playedTelecast.loadDescription(iVideoViewActData.getChannelId(), new Telecast.ILoadTelecastsDescriptionCallback() {
                                            @Override
                                            public void success(final String description) {
                                                epgText.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // An empty description shows desc_absent instead of
                                                        // a blank box.
                                                        epgText.setText(description.isEmpty() ? getString(R.string.desc_absent) : description);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void fail() {
                                                epgText.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        epgText.setText(R.string.failLoadTelecastDescription);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }).start();

                            }
                        });

                        dialog.show();
                    }
                }
            });

            // The host calls this off the main thread, as the annotation marks, so the update is
            // posted to the main Looper before it touches views.
            iChangeTlsPlayedReceiver = new VideoViewActivity.IChangeTlsPlayedReceiver() {
                @WorkerThread
                @Override
                public void callback() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateTelecastInfo();
                        }
                    });
                }
            };
            iVideoViewActData.addChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);
        }

        return viewHeader;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is current even if no change callback has fired since
        // the view was built.
        updateTelecastInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (iChangeTlsPlayedReceiver != null)
            iVideoViewActData.removeChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);
    }

    /**
     * Synchronized on the fragment. It sets the played telecast's title, or no_data when the
     * channel has no programme or nothing is playing.
     */
    synchronized
    public void updateTelecastInfo() {
        if (iVideoViewActData.channelWithTvProgram()) {
            final Telecast playedTelecast = iVideoViewActData.getTlsPlayed();
            if (playedTelecast != null) {

                textViewTelecastTitle.setText(playedTelecast.getTitle());
            } else {
                textViewTelecastTitle.setText(R.string.no_data);
            }
        } else {
            textViewTelecastTitle.setText(R.string.no_data);
        }
    }
}
