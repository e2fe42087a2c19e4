/*
 * Lists one channel's telecasts for a single day, and each row shows the telecast's title, its
 * time period and a status icon. The day comes from the iPrgTlsAdapterDate callback. It is read at
 * construction and again on each notifyDataSetChanged, so the count, the items and the icons all
 * follow that cached date. Rows are recycled through a ViewHolder kept in the view tag. Each
 * getView starts an AsyncTask that works out the row's icon code off the UI thread and applies it
 * in onPostExecute. The context must also implement ITelecastData, which reports which telecast is
 * being played.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.Telecast;
import com.valsarex.limeiptw.VideoPlayer.ITelecastData;

public class ProgrammTelecastsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Channel channel;
    /**
     * Day key used for every channel lookup and compared against DayData's current day and the
     * played day; it changes only in the constructor and in notifyDataSetChanged.
     */
    private long date;
    private iPrgTlsAdapterDate iDate;
    private ITelecastData iTelecastData;


    public ProgrammTelecastsAdapter(Context context, Channel channel, iPrgTlsAdapterDate iDate) {
        // Throws ClassCastException when the context does not implement ITelecastData.
        this.iTelecastData = (ITelecastData) context;
        this.iDate = iDate;
        this.channel = channel;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        date = iDate.getDate();
    }


    @Override
    public int getCount() {
        // The count is 0 when the channel has no programme for the date, and also when the channel
        // returns null for it.
        Integer tlsCount = null;
        if (channel.existProgrammTelecast(date))
            tlsCount = channel.getProgramTelecastCount(date);

        return tlsCount != null ? tlsCount: 0;
    }

    /**
     * @param position
     * @return Телепередача
     */
    @Override
    @Nullable
    public Telecast getItem(int position) {
        // The position is used directly as the index into the day's telecast list, which is why
        // getItemId can simply return the position.
        return channel.getTelecast(date, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null; final ViewHolder holder;

        // Only a fresh row is inflated and looked up; the holder stored in the tag lets a recycled
        // row skip the findViewById calls.
        if (convertView == null){
            view = inflater.inflate(R.layout.programm_item, parent, false);
            holder = new ViewHolder();
            holder.chanelTitle = view.findViewById(R.id.chanel_name);
            holder.chanelTime = view.findViewById(R.id.chanel_time);
            holder.icon = view.findViewById(R.id.relative_icon);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.chanelTitle.setText(getItem(position).getTitle());
        // Begin and end times are each shifted by addHoursDifference before being formatted as one
        // period string.
        holder.chanelTime.setText(
                DateClass.getPeriodFormat(
                        DateClass.addHoursDifference(getItem(position).getBeginTime()),
                        DateClass.addHoursDifference(getItem(position).getEndTime())));

        // Icon codes: 0 shows the play icon, 1 the archive icon, 2 the live icon and 3 hides the
        // icon.
        new AsyncTask<Void, Void, Byte>() {
            @Override
            protected Byte doInBackground(Void... params) {
                byte relatedIcon = 3;
                Long playedDayDate = iTelecastData.getTlsPlayedDayDate();
                // The played check runs first, so the telecast at the played day and position gets
                // the play icon even where archive or live would otherwise apply.
                if (playedDayDate != null && date == playedDayDate) {
                    Integer playedPos = iTelecastData.getTlsPlayedPos();
                    if (playedPos != null && position == playedPos) {
                        relatedIcon = 0;
                        return relatedIcon;
                    }
                }

                // For a past day, every row gets the archive icon if the channel has an archive
                // and no icon otherwise; for a future day, every row has no icon.
                if (date < DayData.getInstance().getCurDay().longValue()) {
                    if (channel.isWithArchive())
                        relatedIcon = 1;
                    else relatedIcon = 3;
                }
                else
                if (date > DayData.getInstance().getCurDay().longValue())
                    relatedIcon = 3;
                else {
                    // For today, rows up to and including the last archived position get the
                    // archive icon (only if the channel has an archive), the online position gets
                    // live, and the rest get none; e.g. last archive 5 and online 6 give 0–5
                    // archive, 6 live and 7 onward hidden.
                    Integer tlsLastArchivePos = channel.getLastTodayTlsArchivePos();
                    if (tlsLastArchivePos != null && position <= tlsLastArchivePos) {
                        if (channel.isWithArchive())
                            relatedIcon = 1;
                        else relatedIcon = 3;
                    }
                    else {
                        Integer tlsOnPos = channel.getTlsTodayOnlinePos();
                        if (tlsOnPos != null && position == tlsOnPos)
                            relatedIcon = 2;
                    }
                }

                return relatedIcon;
            }

            @Override
            protected void onPostExecute(Byte relatedIcon) {
                // Runs on the UI thread and writes to the holder that was captured when getView
                // ran.
                switch (relatedIcon) {
                    case 0: holder.icon.setBackgroundResource(R.drawable.play_icon);
                                holder.icon.setVisibility(View.VISIBLE);
                        break;
                    case 1: holder.icon.setBackgroundResource(R.drawable.arhive_icon);
                                holder.icon.setVisibility(View.VISIBLE);
                        break;
                    case 2: holder.icon.setBackgroundResource(R.drawable.live_icon);
                                holder.icon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.icon.setVisibility(View.GONE);
                        break;
                    default:
                }
            }
        }.execute();


        return view;
    }

    static  private class ViewHolder{
        TextView chanelTitle; TextView chanelTime;
        ImageView icon;
    }

    public interface iPrgTlsAdapterDate{
        long getDate();
    }

    @Override
    public void notifyDataSetChanged() {
        // The date is reloaded before super so the getCount and getView calls that follow already
        // use the new day.
        date = iDate.getDate();
        super.notifyDataSetChanged();
    }
}
