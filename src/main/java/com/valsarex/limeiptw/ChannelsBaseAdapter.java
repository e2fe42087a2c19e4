/*
 * Binds each channel row of a list. The adapter looks up channels through the ids list, fills a
 * new or recycled row through a ViewHolder, and hands the telecast part to tlsSetupView.
 * tlsSetupView subscribes each channel once, through the fragment's ChanFrgTlsLoad, to the load
 * state of today's program. It then shows either the live telecast with a progress fill, or a
 * message for that load state. Logos load through LogoMng, whose Glide request is cancelled before
 * a row is reused; subclasses supply only the favourite icon, and star taps go to the
 * IFavChanClick passed in.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.PrgTlsDateProtect;
import com.valsarex.limeiptw.Data.Telecast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

abstract public class ChannelsBaseAdapter extends BaseAdapter {

    /**
     * Shared lookup of channels by id; ids below decides which of them this list shows and in what
     * order.
     */
    private final LinkedHashMap<Long, Channel> channels;
    private List<Long> ids;
    protected final Context context;
    protected final LayoutInflater inflater;
    protected Drawable starDrawable;
    protected final ChannelsBaseFragment.IFavOperations iFavOperations;
    private final ChannelsBaseFragment.ChanFrgTlsLoad chanFrgTlsLoad;
    private IFavChanClick iFavChanClick;
    private LogoMng logoMng;

    public ChannelsBaseAdapter(Context context, LinkedHashMap<Long, Channel> channels, List<Long> ids,
                               ChannelsBaseFragment.IFavOperations iFavOperations, ChannelsBaseFragment.ChanFrgTlsLoad chanFrgTlsLoad, IFavChanClick iFavChanClick) {
        this.context = context;
        this.channels = channels;
        this.ids = ids;
        this.iFavOperations = iFavOperations;
        this.chanFrgTlsLoad = chanFrgTlsLoad;

        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        starDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_star_black_32dp, null);
        this.iFavChanClick = iFavChanClick;
        logoMng = new LogoMng(context);
    }

    /**
     * Called on every bind with the row's channel id, so the icon follows favourite changes once
     * the list is redrawn.
     */
    abstract protected Drawable getFavIcon(long idChan);


    /**
     * Это "строительный блок" для каждого отдельного канала. Пункт списка канала приведён в соответствие
     * со значениями каждого из полей
     */
    private class ViewHolder {
        TextView chanelText;
        ConstraintLayout chanelView;
        TextView tlsTitle;      //  Название телепрограммы
        TextView tlsTime;       //  Время телепрограммы
        AppCompatImageView blockImageView;    //  Картинка блокировки канала (а значит и телепередачи) фоном
        ImageView colorTv;      //  ЧАСТЬ динамического фона картинки (сам колорируемый прямоугольник)
        LinearLayout colorTvBack;   //  Колорируемый фон
        AppCompatImageView favImgView;        // Звёздочка "В Избранное"
        AppCompatImageView logoImgView;       // Логотип канала
    }

    /**
     * Receives the id of the channel whose star was tapped; the adapter itself never changes
     * favourites.
     */
    public interface IFavChanClick {
        void click(long idChan);
    }

    /**
     * Это "строительный блок" для каждого отдельного канала. Пункт списка канала этого типа приведён в соответствие
     * со значениями каждого из полей
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means there is no row to recycle: inflate one and keep its child
        // views in a ViewHolder stored as the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.playlist_item, parent, false);

            holder = new ViewHolder();
            holder.chanelText = convertView.findViewById(R.id.chanel_name);
            holder.chanelView = convertView.findViewById(R.id.chanel_view);
            holder.tlsTitle = convertView.findViewById(R.id.chanel_programm);
            holder.tlsTime = convertView.findViewById(R.id.chanel_time);
            holder.blockImageView = convertView.findViewById(R.id.blockImageView);

            holder.colorTv = convertView.findViewById(R.id.colorTv);
            holder.colorTvBack = convertView.findViewById(R.id.colorTvBack);

            holder.favImgView = convertView.findViewById(R.id.favorite_flag);
            holder.logoImgView = convertView.findViewById(R.id.logo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused row may still have a Glide request for the channel it showed before;
            // clearing it stops that logo from landing on the new channel's row.
            logoMng.cancel(holder.logoImgView);
        }

        final Channel item = getItem(position);

        // Название телеканала
        String name = item.getName();
        holder.chanelText.setText(name);

        // Promo channels (isPromo not 0) get their own background, and the else branch sets the
        // normal one again, since a recycled row may still carry the promo look.
        if (item.isPromo() != 0) {
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < 16) {
                holder.chanelView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.playlist_promo));
            } else {
                holder.chanelView.setBackground(context.getResources().getDrawable(R.drawable.playlist_promo));
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT < 16) {
                holder.chanelView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.playlist_itemus));
            } else {
                holder.chanelView.setBackground(context.getResources().getDrawable(R.drawable.playlist_itemus));
            }
        }

        boolean isBlocking = !item.isAvailable();
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the block
        // image shows.
        holder.blockImageView.setVisibility(isBlocking ? View.VISIBLE : View.INVISIBLE);

        long idChan = item.getId();
        holder.favImgView.setImageDrawable(getFavIcon(idChan));
        // A new listener per bind captures this row's id, so a recycled row's star acts on the
        // channel it now shows.
        holder.favImgView.setOnClickListener(new ChanFavOnClickListener(idChan));

        logoMng.load(holder.logoImgView, idChan);

        tlsSetupView(holder, item);

        return convertView;
    }

    private void tlsSetupView(ViewHolder holder, Channel item) {
        if (item.withTvProgram()) {
            // contains matches by channel id, so each channel subscribes once per ChanFrgTlsLoad
            // until clear empties it; the listener is tied to the current day from DayData.
            if (!chanFrgTlsLoad.contains(item)) {
                chanFrgTlsLoad.addTodayChangeLoadedStateListener(item, DayData.getInstance().getCurDay().longValue());
            }

            // With a live telecast the row shows its title, time span and progress; otherwise the
            // title line shows the load state of today's program.
            Telecast liveTelecast = item.getTlsOnline();
            if (liveTelecast != null) {
                String title = liveTelecast.getTitle();
                holder.tlsTitle.setText(title);

                // Время телепрограммы
                String periodFormat = DateClass.getPeriodFormat(DateClass.addHoursDifference(liveTelecast.getBeginTime()), DateClass.addHoursDifference(liveTelecast.getEndTime()));
                holder.tlsTime.setText(periodFormat);
                holder.tlsTime.setVisibility(View.VISIBLE);

                // "Заливка" фона
                long begin = liveTelecast.getBeginTime().getTimeInMillis();
                long end = liveTelecast.getEndTime().getTimeInMillis();
                long duration = end - begin;

                Calendar curTimeAddsDiff = DateClass.getMoscowTime();
                // Worked example: a 10:00–11:00 telecast at 10:15 gives diff 15 min over a
                // duration of 60 min, so percent is 0.25.
                float diff = curTimeAddsDiff.getTimeInMillis() - begin;

                float percent = diff / duration;
                // Once the telecast has ended, percent passes 1 and is capped there.
                if (percent > 1) {
                    percent = 1;
                }

                // percent becomes colorTv's layout weight inside colorTvBack, so how much of the
                // bar it fills depends on how that layout shares weight.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, percent);
                holder.colorTv.setLayoutParams(param);
                holder.colorTvBack.setVisibility(View.VISIBLE);
            } else {

                String loadedState = item.getProgrammTelecastLoadedState(DayData.getInstance().getCurDay().longValue());
                // Each state sets every view it touches, because the row may be recycled from a
                // channel in another state.
                if (loadedState.equals(PrgTlsDateProtect.STATE_NO_LOADED)) {
                    holder.tlsTitle.setText(R.string.no_load_tsl_prg);
                    holder.tlsTime.setVisibility(View.INVISIBLE);
                    holder.colorTvBack.setVisibility(View.INVISIBLE);
                } else if (loadedState.equals(PrgTlsDateProtect.STATE_LOAD_ERROR)) {
                    holder.tlsTitle.setText(R.string.error_load_tls_prg);
                    holder.tlsTime.setVisibility(View.INVISIBLE);
                    holder.colorTvBack.setVisibility(View.INVISIBLE);
                } else if (loadedState.equals(PrgTlsDateProtect.STATE_LOADING)) {
                    holder.tlsTitle.setText(R.string.load_tls_prg);
                    holder.tlsTime.setVisibility(View.INVISIBLE);
                    // While loading, the bar stays visible and colorTv keeps whatever weight the
                    // row last gave it.
                    holder.colorTvBack.setVisibility(View.VISIBLE);
                } else {
                    holder.tlsTitle.setText(R.string.not_found_data_about_online_tls);
                    // Unlike the other states, this one also clears the time text besides hiding
                    // it.
                    holder.tlsTime.setText("");
                    holder.tlsTime.setVisibility(View.INVISIBLE);
                    holder.colorTvBack.setVisibility(View.INVISIBLE);
                }
            }
            holder.tlsTitle.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may show another channel's telecast: back to the row's empty look.
            holder.tlsTitle.setVisibility(View.GONE);
            holder.tlsTime.setVisibility(View.INVISIBLE);
            holder.colorTvBack.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        // Rows follow the ids list, not the map, so only channels whose ids are listed appear.
        return ids.size();
    }

    @Override
    public Channel getItem(int position) {
        // Looks up the channel for the id at this position; getItemId then returns the channel id,
        // which the row click listener receives as id.
        return channels.get(ids.get(position));
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    public class ChanFavOnClickListener implements View.OnClickListener {
        private long idChan;

        public ChanFavOnClickListener(long idChan) {
            this.idChan = idChan;
        }

        @Override
        public void onClick(View v) {
            // Only forwards the id; what a tap does is decided by the IFavChanClick given to the
            // constructor.
            iFavChanClick.click(idChan);
        }
    }

    private class LogoMng {
        private final GlideRequests glideRequests;

        LogoMng(Context context) {
            glideRequests = GlideApp.with(context);
        }

        void load(ImageView imageView, long chanId) {
            // The logo address is built from the channel id alone.
            String url = "https://media.example/player/img/logo/" + chanId + ".png";

            // Подпись по текущей дате: логотип перезагружается не чаще раза в день
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            // Formatted in the device's default time zone, so the key changes at local midnight.
            String dateCurrent = df.format(Calendar.getInstance().getTime());

            // ObjectKey on the date string changes the cache key once a day, so a cached logo is
            // reused until the date changes; ic_tv shows when there is no model or the load fails.
            glideRequests.load(url)
                    .signature(new ObjectKey(dateCurrent))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .fallback(R.drawable.ic_tv)
                    .error(R.drawable.ic_tv)
                    .fitCenter()
                    .into(imageView);
        }

        public void cancel(ImageView imageView) {
            // Clearing the view drops any pending request for it and releases the image it holds.
            glideRequests.clear(imageView);
        }
    }

}
