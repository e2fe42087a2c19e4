/*
 * Fragment that lists the favourite channels, built on ChannelsBaseFragment. When the adapter
 * reports a favourite click for a channel id, a yes/no dialog opens, and "yes" removes that id
 * through iFavOperations. A receiver registered while the view is built shows the empty-state help
 * whenever the favourites change. onResume applies the same rule, and onDestroy unregisters the
 * receiver.
 */
package com.valsarex.limeiptw;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class FavChannelsFragment extends ChannelsBaseFragment {
    private FavController.INotifyDataSetChangedReceiver localFavChangedReceiver;

    public FavChannelsFragment() {
    }

    /**
     * The arguments go through ChannelsBaseFragment.getBundle. This lets the framework recreate
     * the fragment with the empty constructor and keep the same list number and title.
     */
    public static FavChannelsFragment newInstance(final int ch_list_num, final String title) {
        FavChannelsFragment ff = new FavChannelsFragment();
        ff.setArguments(ChannelsBaseFragment.getBundle(ch_list_num, title));
        return ff;
    }

    @Override
    protected ChannelsBaseAdapter.IFavChanClick getIFavChanClick() {
        return new ChannelsBaseAdapter.IFavChanClick() {
            @Override
            public void click(final long idChan) {
                // A new dialog is built for each click. It can be cancelled, so Back or a tap
                // outside just closes it and leaves the favourites unchanged.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.exit_message);
                dialog.setCancelable(true);
                TextView tvMsg = dialog.findViewById(R.id.textViewAbout);
                tvMsg.setText(R.string.remove_chanel_from_favorits);
                View mSetYes = dialog.findViewById(R.id.setYes);
                mSetYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The removal is by channel id, not by position in the list.
                        iFavOperations.removeFav(idChan);
                        dialog.dismiss();
                    }
                });
                View mSetNo = dialog.findViewById(R.id.setNo);
                mSetNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Kept in a field so that onDestroy, or a rebuilt view here, can unregister the same instance
        // that was added.
        iFavOperations.removeNotifyFavsChangedReceiver(localFavChangedReceiver);
        localFavChangedReceiver = new FavController.INotifyDataSetChangedReceiver() {
            @Override
            public void goNotifyDataSetChanged() {
                // INVISIBLE keeps the help view's layout space when favourites exist, unlike GONE.
                setHelpVisibility(iFavOperations.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            }
        };

        iFavOperations.addNotifyFavsChangedReceiver(localFavChangedReceiver);

        setHelpText(R.string.empty_state_favorites_message);
        return v;
    }

    @Override
    public void onDestroy() {
        if (iFavOperations != null)
            iFavOperations.removeNotifyFavsChangedReceiver(localFavChangedReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also set on resume, so the help is right even if no change notification has come since
        // the view was built.
        setHelpVisibility(iFavOperations.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }
}
