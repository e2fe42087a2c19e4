/*
 * Shows a channel's TV schedule as swipeable day pages with date tabs, and keeps the pages in step
 * with day changes and playback state. The outer fragment reads the channel chosen by the host
 * activity from the Channels singleton. It builds a pager adapter whose page count is the
 * channel's number of days, and reloads that count on the UI thread when the current day changes.
 * Each page maps its position to a date through the channel, lists that day's telecasts, and
 * refreshes the list when the activity, the day manager or the date's load state reports a change.
 * Every listener a fragment registers in onCreateView is removed again in its onDestroyView.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.valsarex.limeiptw.ChangeDay.ChangeDayMng;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.PrgTlsDateProtect;

import java.util.Calendar;

public class TelecastSwithFragment extends Fragment {

    public static String TAG = "TELECAST_SWITH_FRAGMENT_TAG"; // unique tag

    /**
     * Stays null when the channel has no TV program, which is why the day-change callback checks
     * it before updating.
     */
    private TlsFragmentPagerAdapter fragmentPagerAdapter;

    private IVideoViewActData iVideoViewActData;

    private ChangeDayMng.IChangeCurDayListener changeCurDayReceiver;

    private IUpdateCountPagerAdaperListener updateCountPagerAdaperListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IVideoViewActData or this cast throws
        // ClassCastException; its channel id drives both onCreateView and the adapter.
        iVideoViewActData = (IVideoViewActData) context;
    }

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, to build the page titles.
     */
    private static final String month[] = { //TODO define R.strings
            "Января","Февраля","Марта","Апреля","Мая","Июня",
            "Июля","Августа","Сентября","Октября","Ноября","Декабря"
    };

    /**
     * Creates one page fragment per position on demand; the channel is captured once here, while
     * the count can be refreshed later by updateCount.
     */
    private class TlsFragmentPagerAdapter extends FragmentPagerAdapter {
        private Channel channel;
        private int count;

        public TlsFragmentPagerAdapter(FragmentManager fm, IVideoViewActData iVideoViewActData) {
            super(fm);

            // DEBUG DEBUG
            Crashlytics.log("constr TlsFragmentPagerAdapter");

            // Page titles keep using the channel captured here, while updateCount repeats this
            // lookup on every call.
            channel = Channels.getInstance().getChannels().get(iVideoViewActData.getChannelId());

            count = channel.getCountDays();
        }

        @Override
        public ProgrammTelecastsFragment getItem(int position) {

            // FragmentPagerAdapter calls this only when it has no fragment for the position yet;
            // the page later derives its date from the position stored in its arguments.
            ProgrammTelecastsFragment programmTelecastsFragment = new ProgrammTelecastsFragment();

            Bundle args = new Bundle();
            // Our object is just an integer :-P
            args.putInt(ProgrammTelecastsFragment.NUM, position);
            programmTelecastsFragment.setArguments(args);

            return programmTelecastsFragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        public void updateCount() {

            // DEBUG
            Crashlytics.log("updateCount");

            // Lets the pager grow or shrink after the current day changes; notifyDataSetChanged
            // has to follow, as the callback in onCreateView does, or the pager keeps the old
            // count.
            count = Channels.getInstance().getChannels().get(iVideoViewActData.getChannelId()).getCountDays();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Calendar calendar = channel.getProgrammTelecastDate(position);
            // For example, a date of 5 March gives DAY_OF_MONTH 5 and MONTH 2, so the title is "5
            // " followed by month[2].
            return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + " " + month[calendar.get(Calendar.MONTH)];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.telecast_switch_fragment, container, false);

        Channels channels = Channels.getInstance();
        Channel channel = channels.getChannels().get(iVideoViewActData.getChannelId());

        ViewPager viewPager = v.findViewById(R.id.pager);
        TabLayout tabLayout = v.findViewById(R.id.tabs_days);

        // Channels without a program get neither pager nor tabs, and fragmentPagerAdapter is left
        // null.
        if (channel.withTvProgram()) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            // The page fragments are added to this fragment's child manager.
            fragmentPagerAdapter =
                    new TlsFragmentPagerAdapter(getChildFragmentManager(), iVideoViewActData);
            viewPager.setAdapter(fragmentPagerAdapter);

            // Give the TabLayout the ViewPager
            tabLayout.setupWithViewPager(viewPager);

            // Jumps to today's page only on first creation; after recreation the ViewPager
            // restores its own saved position, which this jump would otherwise override.
            if (savedInstanceState == null) {
                viewPager.setCurrentItem(channel.getPosTlsPrgByDate(DayData.getInstance().getCurDay().longValue())
                        .intValue());
            }
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }

        this.setUpdateCountPagerAdaperListener(new IUpdateCountPagerAdaperListener() {
            @Override
            public void callback() {
                // no pager adapter for channels without TV program
                if (fragmentPagerAdapter == null) {
                    return;
                }
                // The count must be refreshed before notifyDataSetChanged so that getCount already
                // returns the new value when the pager asks.
                fragmentPagerAdapter.updateCount();
                fragmentPagerAdapter.notifyDataSetChanged();
            }
        });

        changeCurDayReceiver = new ChangeDayMng.IChangeCurDayListener() {
            @Override
            @WorkerThread
            public void callback() {
                // Day changes arrive on a worker thread, and pager adapters may only be changed on
                // the UI thread, so the update is posted there.
                TelecastSwithFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TelecastSwithFragment.this.onUpdateCountPagerAdaper();
                    }
                });
            }
        };

        // Registered once per created view and removed in onDestroyView, so recreating the view
        // does not stack receivers.
        ChangeDayMng.getInstance().addChangeCurDayReceiver(changeCurDayReceiver);

        return v;
    }

    @Override
    public void onDestroyView() {

        // Removing the receiver first stops new day changes; a runnable already posted then finds
        // the listener cleared below and does nothing.
        ChangeDayMng.getInstance().removeChangeCurDayReceiver(changeCurDayReceiver);

        clearUpdateCountPagerAdaperListener();

        super.onDestroyView();
    }


    /**
     * The listener is null after onDestroyView, so an update that arrives late is dropped.
     */
    private void onUpdateCountPagerAdaper() {
        if (updateCountPagerAdaperListener != null)
            updateCountPagerAdaperListener.callback();
    }

    private interface IUpdateCountPagerAdaperListener {
        /**
         * метод вызывается после смены текущей даты
         * перепроводим данные в pagerAdapter
         */
        void callback();
    }

    public void setUpdateCountPagerAdaperListener(IUpdateCountPagerAdaperListener listener) {
        this.updateCountPagerAdaperListener = listener;
    }

    private void clearUpdateCountPagerAdaperListener() {
        this.updateCountPagerAdaperListener = null;
    }


    /**
     * Static so the framework can recreate it through its no-argument constructor; its state comes
     * only from the NUM argument and the host activity.
     */
    public static class ProgrammTelecastsFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        public static final String NUM = "object";

        /**
         * Page position taken from the arguments; computeDate turns it into this page's date
         * through the channel.
         */
        private int num;

        private IVideoViewActData iVideoViewActData;
        private Context context;
        private ITelecastSwitchFrg iTelecastSwitchFrg;

        private ProgrammTelecastsAdapter programmTelecastsAdapter;

        private IVideoView iVideoView;

        private Channel channel;

        private VideoViewActivity.IChangeTlsPlayedReceiver iChangeTlsPlayedReceiver;
        private VideoViewActivity.IChangeTlsOnlineReceiver iChangeTlsOnlineReceiver;
        private VideoViewActivity.IChangeTlsLastArchiveReceiver iChangeTlsLastArchiveReceiver;

        private PrgTlsDateProtect.IChangeLoadedStateListener changeLoadedStateListener;
        private ChangeDayMng.IChangeCurDayListener changeCurDayListener;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            this.context = context;
            // The host must implement IVideoViewActData, IVideoView and ITelecastSwitchFrg,
            // otherwise attaching throws ClassCastException.
            iVideoViewActData = (IVideoViewActData) context;
            iVideoView = (IVideoView) context;
            iTelecastSwitchFrg = (ITelecastSwitchFrg) context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_collection_object, container, false);
            Bundle args = getArguments();
            num = args.getInt(NUM);

            ListView listView = rootView.findViewById(R.id.list_view);

            if (VideoViewActivity.selectedModeTV) {
                listView.setSelector(R.color.primaryColor);
            }

            channel = Channels.getInstance().getChannels().get(iVideoViewActData.getChannelId());

            // The adapter asks for its date through computeDate on demand, so it follows num and
            // channel rather than holding a copied value.
            programmTelecastsAdapter = new ProgrammTelecastsAdapter(
                    context, channel, new ProgrammTelecastsAdapter.iPrgTlsAdapterDate() {
                @Override
                public long getDate() {
                    return computeDate();
                }
            });

            // This receiver and the two after it are called from worker threads; posting to the
            // main looper keeps notifyDataSetChanged on the UI thread.
            iChangeTlsPlayedReceiver = new VideoViewActivity.IChangeTlsPlayedReceiver() {
                @Override
                @WorkerThread
                public void callback() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            programmTelecastsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            iVideoViewActData.addChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);

            iChangeTlsOnlineReceiver = new VideoViewActivity.IChangeTlsOnlineReceiver() {
                @Override
                @WorkerThread
                public void callback() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            programmTelecastsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            iVideoViewActData.addChangeTlsOnlineReceiver(iChangeTlsOnlineReceiver);

            iChangeTlsLastArchiveReceiver = new VideoViewActivity.IChangeTlsLastArchiveReceiver() {
                @Override
                @WorkerThread
                public void callback() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            programmTelecastsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            iVideoViewActData.addChangeTlsLastArchiveReceiver(iChangeTlsLastArchiveReceiver);

            changeLoadedStateListener = new PrgTlsDateProtect.IChangeLoadedStateListener() {

                @Override
                @WorkerThread
                public void callback(long date, String loadedState) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            programmTelecastsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            // The listener is registered under this page's date, and onDestroyView removes it with
            // a fresh computeDate, so num and channel must still map to the same date then.
            channel.addPrgTlsChangeLoadedStateListener(computeDate(), changeLoadedStateListener);

            // Unlike the other callbacks this one is not marked as a worker-thread call, but it
            // posts to the main looper anyway, so it is correct from any thread.
            changeCurDayListener = new ChangeDayMng.IChangeCurDayListener() {

                @Override
                public void callback() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            programmTelecastsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            ChangeDayMng.getInstance().addChangeCurDayReceiver(changeCurDayListener);

            setupListViewAdapter(listView, channel);

            return rootView;
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Undoes the registrations of onCreateView, so a page whose view the pager destroys
            // keeps none behind.
            if (iChangeTlsPlayedReceiver != null) {
                iVideoViewActData.removeChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);
            }
            if (iChangeTlsOnlineReceiver != null) {
                iVideoViewActData.removeChangeTlsOnlineReceiver(iChangeTlsOnlineReceiver);
            }
            if (iChangeTlsLastArchiveReceiver != null) {
                iVideoViewActData.removeChangeTlsLastArchiveReceiver(iChangeTlsLastArchiveReceiver);
            }

            if (changeLoadedStateListener != null) {
                channel.removePrgTlsChangeLoadedStateListener(computeDate(), changeLoadedStateListener);
            }

            if (changeCurDayListener != null) {
                ChangeDayMng.getInstance().removeChangeCurDayReceiver(changeCurDayListener);
            }
        }

        private void setupListViewAdapter(ListView listView, Channel channel) {
            listView.setAdapter(programmTelecastsAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {

                    // Hands over the page's date together with the row position, so the position
                    // is read within that day's list.
                    iVideoView.showEpg(computeDate(), position);
                }
            });

            // scroll today's list to the last archive telecast once
            if (iTelecastSwitchFrg.isScrollToPreLive()
                    && computeDate() == DayData.getInstance().getCurDay().longValue()) {
                // Null when today has no archive telecast; nothing is selected then, but the
                // one-shot flag is still cleared below.
                Integer lastTodayTlsArchivePos = channel.getLastTodayTlsArchivePos();
                if (lastTodayTlsArchivePos != null) {
                    listView.setSelection(lastTodayTlsArchivePos);
                }
                // Clears the host's flag after the first today page is set up, so later pages or
                // recreated views do not scroll again.
                iTelecastSwitchFrg.notScrollToPreLive();
            }


        }

        /**
         * Recomputed on every call rather than stored, so registration, removal, clicks and the
         * adapter all use the channel's current mapping of num.
         */
        private long computeDate() {
            return channel.getDateTlsPrgByPos(num);
        }
    }

    /**
     * Host-side one-shot flag: isScrollToPreLive tells whether today's list should jump to its
     * last archive telecast, and notScrollToPreLive turns that off.
     */
    public interface ITelecastSwitchFrg {
        // последние архивные матчи сегодняшнего дня
        boolean isScrollToPreLive();
        void notScrollToPreLive();
    }
}
