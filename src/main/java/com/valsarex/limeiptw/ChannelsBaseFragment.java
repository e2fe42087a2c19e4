/*
 * Base fragment that shows one list of channels. In onAttach it takes the channel data and the
 * favourites operations from the host activity. onCreateView reads its id and source from the
 * arguments built by getBundle, creates a ChanFrgTlsLoad before the adapter that subscribes
 * through it, and opens video playback on a row click. ChanFrgTlsLoad keeps each program-load
 * listener the rows registered, redraws a single row when that channel's load state changes, and
 * drops every listener on a day change, a rebuilt view or destroy. A favourites-changed receiver
 * redraws the whole list; subclasses decide what a star tap does.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.ChangeDay.ChangeDayMng;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.PrgTlsDateProtect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

abstract public class ChannelsBaseFragment extends Fragment {

    protected Context context;
    protected IFavOperations iFavOperations;

    private TextView helpTextView;
    private IFreshChannelsFragment iFreshChannelsFragment;

    private static final String ID_FRG = "ID_FRG";
    private static final String SOURCE = "SOURCE";

    private int idFrg;
    protected ChannelsBaseAdapter channelsAdapter;

    protected String source;    //Источник перехода, указываемый при переходе на видео

    private FavController.INotifyDataSetChangedReceiver favChangedReceiver;
    private ChangeDayMng.IChangeCurDayListener changeCurDayListener;
    protected ChanFrgTlsLoad chanFrgTlsLoad;

    /**
     * Задать видимость вспомогательного текста
     *
     * @param i - Видимость (View.VISIBLE, View.INVISIBLE, View.GONE)
     */
    protected void setHelpVisibility(int i) {
        // Only valid after onCreateView has set helpTextView; earlier this throws
        // NullPointerException.
        helpTextView.setVisibility(i);
    }

    /**
     * Задать вспомогательный текст
     *
     * @param text - Строковое значение вспомогательного текста
     */
    protected void setHelpText(CharSequence text) {
        helpTextView.setText(text);
    }

    protected void setHelpText(@StringRes int resid) {
        helpTextView.setText(resid);
    }

    /**
     * The host activity must implement IFreshChannelsFragment and IFavControl; otherwise these
     * casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        iFreshChannelsFragment = (IFreshChannelsFragment) context;

        iFavOperations = ((IFavControl) context).getFavOperations();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // При смене дня снимаем подписки на загрузку телепрограмм
        changeCurDayListener = new ChangeDayMng.IChangeCurDayListener() {
            @Override
            public void callback() {
                // chanFrgTlsLoad stays null until the first onCreateView, and the day can change
                // before any view exists.
                if (chanFrgTlsLoad != null) {
                    chanFrgTlsLoad.clear();
                }
            }
        };

        iFavOperations = ((IFavControl) context).getFavOperations();

        // The listener is held by the ChangeDayMng singleton, so onDestroy removes it again.
        ChangeDayMng.getInstance().addChangeCurDayReceiver(changeCurDayListener);
    }

    /**
     * onCreateView reads these keys back from getArguments without a null check, so every fragment
     * needs this bundle as its arguments.
     */
    @NonNull
    protected static Bundle getBundle(int idFrg, @NonNull String source) {
        Bundle bundle = new Bundle();
        bundle.putInt(ChannelsBaseFragment.ID_FRG, idFrg);
        bundle.putString(ChannelsBaseFragment.SOURCE, source);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.channels_list, container, false);

        helpTextView = v.findViewById(R.id.dataStateTextView);

        MyListView listView = v.findViewById(R.id.listView);

        // The channel map is shared; ids picks this fragment's channels by its idFrg.
        LinkedHashMap<Long, Channel> channels = iFreshChannelsFragment.getChannels();

        Bundle bundle = getArguments();
        source = bundle.getString(SOURCE);
        idFrg = bundle.getInt(ID_FRG);

        List<Long> ids = iFreshChannelsFragment.getIds(idFrg);

        // This must exist before the adapter, which subscribes through it while binding rows. A
        // rebuilt view first drops the subscriptions that the old one's rows made.
        if (chanFrgTlsLoad != null) {
            chanFrgTlsLoad.clear();
        }
        chanFrgTlsLoad = new ChanFrgTlsLoad(listView);
        channelsAdapter = new ChannelsAdapter(getContext(), channels, ids, iFavOperations, chanFrgTlsLoad, getIFavChanClick());
        listView.setAdapter(channelsAdapter);

        listView.setOnItemClickListener(new OnChannelClickListener(getActivity(), channelsAdapter));

        iFavOperations.removeNotifyFavsChangedReceiver(favChangedReceiver);    // the old view's, if any
        // A new receiver for each view, so it redraws the current adapter and only one stays
        // registered.
        favChangedReceiver = new FavController.INotifyDataSetChangedReceiver() {
            @Override
            public void goNotifyDataSetChanged() {
                channelsAdapter.notifyDataSetChanged();
            }
        };

        iFavOperations.addNotifyFavsChangedReceiver(favChangedReceiver);

        return v;
    }

    protected abstract ChannelsBaseAdapter.IFavChanClick getIFavChanClick();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refreshFragment() {
        // Before the first onCreateView there is no adapter and this does nothing.
        if (channelsAdapter != null) {
            // notifyDataSetChanged can throw IllegalStateException; it is printed and reported to
            // FirebaseCrash instead of crashing the app.
            try {
                channelsAdapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registrations made in onCreate and onCreateView.
        if (iFavOperations != null) {
            iFavOperations.removeNotifyFavsChangedReceiver(favChangedReceiver);
        }
        ChangeDayMng.getInstance().removeChangeCurDayReceiver(changeCurDayListener);
        if (chanFrgTlsLoad != null) {
            chanFrgTlsLoad.clear();
        }
    }

    /**
     * Реакция на нажатие требуется переноса пользователя в видео, с передачей ID канала
     */
    private class OnChannelClickListener implements AdapterView.OnItemClickListener {
        private Context packageContext;
        private ChannelsBaseAdapter channelsAdapter;

        public OnChannelClickListener(Context packageContext, ChannelsBaseAdapter channelsAdapter) {
            this.packageContext = packageContext;
            this.channelsAdapter = channelsAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ad click counter runs only while DataUtils.isHeadenAds is false.
            if (!DataUtils.isHeadenAds) {
                AdVideoBlocking.getAllAdInstance().incClickTlsCounter();
            }

            // id here is getItemId, the channel id; the name for the analytics event comes from
            // the Channels singleton, along with the source from the arguments.
            EventUtils.ampTransitionToChannel(context, id, Channels.getInstance().getChannels().get(id).getName(), source);

            Intent intent = new Intent(packageContext, VideoViewActivity.class);
            // VideoViewActivity receives the channel id under CHANNEL_ID.
            intent.putExtra("CHANNEL_ID", channelsAdapter.getItem(position).getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    protected class ChanFrgTlsLoad {
        /**
         * Each entry holds the channel, the day it was subscribed for and its listener, so clear
         * can remove each listener with the same day. Every access locks this list.
         */
        private final List<Pair<Channel, Pair<Long, PrgTlsDateProtect.IChangeLoadedStateListener>>> changeLoadedStatePairs = new ArrayList<>();
        private final MyListView listView;

        public ChanFrgTlsLoad(MyListView listView) {
            this.listView = listView;
        }

        /**
         * Matches by id, not by reference, so another Channel object with the same id counts as
         * subscribed.
         */
        public boolean contains(Channel channel) {
            synchronized (changeLoadedStatePairs) {
                for (Pair<Channel, Pair<Long, PrgTlsDateProtect.IChangeLoadedStateListener>> changeLoadedStatePair : changeLoadedStatePairs) {
                    if (changeLoadedStatePair.first.getId() == channel.getId()) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void addTodayChangeLoadedStateListener(final Channel channel, long CurDay) {
            final PrgTlsDateProtect.IChangeLoadedStateListener changeLoadedStateListener = new PrgTlsDateProtect.IChangeLoadedStateListener() {
                @Override
                public void callback(long date, String message) {

                    // On STATE_LOADED the channel recomputes its online telecast position before
                    // the row redraws.
                    if (message.equals(PrgTlsDateProtect.STATE_LOADED)) {
                        if (channel.withTvProgram()) {
                            channel.findTlsTodayOnlinePos();
                        }
                    }
                    // The row index is looked up when the callback fires, from the current ids for
                    // idFrg; a channel no longer in this list gives -1 and no redraw.
                    final int index = iFreshChannelsFragment.getIds(idFrg).indexOf(channel.getId());
                    if (index != -1) {
                        // post runs the redraw on the list's UI thread, whatever thread delivered
                        // the callback.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.notifyDataItemChanged(index);
                            }
                        });
                    }
                }
            };
            // The channel gets the listener first, then the pair is recorded, so clear can later
            // remove the listener with the same day key.
            channel.addPrgTlsChangeLoadedStateListener(CurDay, changeLoadedStateListener);
            synchronized (changeLoadedStatePairs) {
                changeLoadedStatePairs.add(new Pair<Channel, Pair<Long, PrgTlsDateProtect.IChangeLoadedStateListener>>(channel, new Pair<Long, PrgTlsDateProtect.IChangeLoadedStateListener>(CurDay, changeLoadedStateListener)));
            }
        }

        /**
         * Runs on a day change, on a rebuilt view and in onDestroy.
         */
        public void clear() {
            synchronized (changeLoadedStatePairs) {
                for (Pair<Channel, Pair<Long, PrgTlsDateProtect.IChangeLoadedStateListener>> changeLoadedStatePair : changeLoadedStatePairs) {
                    Pair<Long, PrgTlsDateProtect.IChangeLoadedStateListener> pair = changeLoadedStatePair.second;
                    if (pair.second != null) {
                        changeLoadedStatePair.first.removePrgTlsChangeLoadedStateListener(pair.first, pair.second);
                    }
                }
                // Once emptied, contains returns false, so rows subscribe again at their next
                // bind.
                changeLoadedStatePairs.clear();
            }
        }
    }

    /**
     * Supplied by the host through IFavControl; contains decides whether ChannelsFragment adds a
     * channel or asks to remove it, and registered receivers redraw the list.
     */
    public interface IFavOperations {

        void addNotifyFavsChangedReceiver(FavController.INotifyDataSetChangedReceiver favChangedReceiver);

        boolean contains(long id);

        void addFav(long id);

        void removeFav(long id);

        void removeNotifyFavsChangedReceiver(FavController.INotifyDataSetChangedReceiver favChangedReceiver);

        boolean isEmpty();
    }

    /**
     * The host supplies one channel map for all fragments and the ids of each fragment by its
     * idFrg.
     */
    public interface IFreshChannelsFragment {
        List<Long> getIds(int idFrg);

        LinkedHashMap<Long, Channel> getChannels();
    }

    public interface IFavControl {
        IFavOperations getFavOperations();
    }

}
