/*
 * Holds one channel's playback settings and a sliding window of daily program guides, keyed by
 * each day's Moscow midnight in milliseconds, from four days before today to five days after. Each
 * day slot is a PrgTlsDateProtect whose loaded state drives lazy loading: reading an unloaded day
 * marks it as loading and hands a ChannelPrgTlsLoadRunnable to PrgTlsManager, and
 * downloadProgrammDateTelecastsDaysSync fills the slot and sets its final state. The find methods
 * scan today's list and cache the on-air, last past and first future positions, which the matching
 * getters return or clear. shift moves the window when the day changes and reports removed and
 * added dates to IChangePrgTlsListener receivers.
 */
package com.valsarex.limeiptw.Data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.valsarex.limeiptw.ChannelPrgTlsLoadRunnable;
import com.valsarex.limeiptw.DateClass;
import com.valsarex.limeiptw.HttpRequest;
import com.valsarex.limeiptw.OkHttpClientWrapper;
import com.valsarex.limeiptw.PrgTlsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;

public class Channel {
    /**
     * Window size; PREV_DAYS of these lie before today, so with 10 and 4 the slots cover today-4
     * through today+5.
     */
    private static final int QUANTITY_DAYS = 10;
    private static final int PREV_DAYS = 4;
    public static final int FUTURE_DAYS = 5;

    private final long id;
    private final String name;
    private String livePath;
    private String archivePath;
    private boolean withArchive;
    private float aspectRatio;
    private ArrayList<String> packs;
    private boolean available;
    private int regional;
    private int promo;
    private boolean free;

    /**
     * Insertion order matches date order, so a slot's index in the key set is the day position
     * used by getDateTlsPrgByPos and getPosTlsPrgByDate.
     */
    private final LinkedHashMap<Long, PrgTlsDateProtect> dateTelecastses = new LinkedHashMap<>();

    /**
     * Cached indexes into today's telecast list; null means not found, not yet computed, or
     * today's list not available.
     */
    private Integer tlsOnlinePos;
    private Integer tlsLastArchivePos;
    private Integer tlsTodayFirstFuturePos;
    private boolean tvProgram;

    public float getAspectRatio() { return aspectRatio; }

    public ArrayList<String> getPacks() { return packs; }

    public Channel(long id, String name, String livePath, String archivePath, boolean withArchive,
                   float aspectRatio, ArrayList<String> packs, boolean available, int regional, int promo, boolean withTvProgram, boolean free) {
        this.id = id;
        this.name = name;
        this.livePath = livePath;
        this.archivePath = archivePath;
        this.withArchive = withArchive;
        this.aspectRatio = aspectRatio;
        this.packs = packs;
        this.available = available;
        this.regional = regional;
        this.promo = promo;
        this.free = free;
        this.tlsOnlinePos = null;
        this.tlsLastArchivePos = null;
        this.tlsTodayFirstFuturePos = null;
        this.tvProgram = withTvProgram;

        // Each key is today's Moscow midnight moved by i-4 days, so i=0 gives today-4 and i=9
        // gives today+5, each with a new ProgramTelecasts.
        for(int i = 0; i< QUANTITY_DAYS; ++i) {
            Calendar preCal = DateClass.getMoscowTime();
            preCal.set(Calendar.HOUR_OF_DAY, 0);
            preCal.set(Calendar.MINUTE, 0);
            preCal.set(Calendar.SECOND, 0);
            preCal.set(Calendar.MILLISECOND, 0);
            preCal.add(Calendar.DAY_OF_MONTH, i-PREV_DAYS);
            dateTelecastses.put(preCal.getTimeInMillis(), new PrgTlsDateProtect(new ProgramTelecasts()));
        }
    }

    public int getCountDays()
    {
        Crashlytics.log("in getCountDays dateTelecastses is null = " + (dateTelecastses==null));

        // Normally 10, since both the constructor and shift fill every date of the window.
        synchronized (dateTelecastses) {
            return dateTelecastses.size();
        }
    }

    /**
     * Drops every slot outside today-4..today+5 and adds the missing ones, keeping the kept slots
     * and their loaded data. Example: moving from day D to D+1, the slot for D-4 falls below the
     * new lower bound D-3 and is removed, while D+6 is appended at the end, so key order stays
     * ascending by date. Removals are reported before the slot is removed and additions after it
     * is put.
     */
    public void shift() {
        Calendar calPrevD = DateClass.getMoscowTime();
        calPrevD.set(Calendar.HOUR_OF_DAY, 0);
        calPrevD.set(Calendar.MINUTE, 0);
        calPrevD.set(Calendar.SECOND, 0);
        calPrevD.set(Calendar.MILLISECOND, 0);
        calPrevD.add(Calendar.DAY_OF_MONTH, -PREV_DAYS);

        long tmPrevD = calPrevD.getTimeInMillis();
        // Adding 9 days to today-4 gives today+5; both bounds are inclusive.
        calPrevD.add(Calendar.DAY_OF_MONTH, QUANTITY_DAYS-1);
        long tmLastD = calPrevD.getTimeInMillis();

        // Keys are copied first, so removing from the map inside the loop does not disturb the
        // iteration.
        Object[] dates = dateTelecastses.keySet().toArray();

        for(int i = 0; i < dates.length; ++i)
        {
            long tm = (long)dates[i];
            if(tm < tmPrevD || tm > tmLastD) {
                onRemovePrgTlsListener(tm);
                synchronized (dateTelecastses) {
                    dateTelecastses.remove(tm);
                }
            }
        }
        for(int i = 0; i< QUANTITY_DAYS; ++i) {
            Calendar preCal = DateClass.getMoscowTime();
            preCal.set(Calendar.HOUR_OF_DAY, 0);
            preCal.set(Calendar.MINUTE, 0);
            preCal.set(Calendar.SECOND, 0);
            preCal.set(Calendar.MILLISECOND, 0);
            preCal.add(Calendar.DAY_OF_MONTH, i-PREV_DAYS);
            long tm = preCal.getTimeInMillis();

            synchronized (dateTelecastses) {
                // The containsKey check keeps existing slots, so only new dates get a fresh slot
                // and an add notification.
                if (!dateTelecastses.containsKey(tm)) {
                    dateTelecastses.put(preCal.getTimeInMillis(), new PrgTlsDateProtect(new ProgramTelecasts()));
                    onAddPrgTlsListener(tm);
                }
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArchivePath() {
        return archivePath;
    }

    @NonNull
    public String getLivePath() {
        return livePath;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getRegionCode() {
        return this.regional;
    }

    public int isPromo() {
        return this.promo;
    }

    /**
     * Walks the key set in insertion order; pos must be within 0..size-1, otherwise the array
     * access throws.
     */
    public long getDateTlsPrgByPos(int pos) {
        synchronized (dateTelecastses) {
            return (long) dateTelecastses.keySet().toArray()[pos];
        }
    }

    @Nullable
    public Integer getPosTlsPrgByDate(long date) {
        // Keys are copied under the lock and searched outside it; null means the date is not in
        // the window, for example after shift removed it.
        ArrayList<Long> datesTlsPrgLi;
        synchronized (dateTelecastses) {
            datesTlsPrgLi = new ArrayList<>(dateTelecastses.keySet());
        }
        int idx = datesTlsPrgLi.indexOf(date);
        if(idx==-1) {
            return null;
        }
        return idx;
    }

    /**
     * Данные обновляются асинхронно, поэтому может вернуть null
     *
     * @return список программ или null, если список программ не загружен или загружается или произошла ошибка
     */
    @Nullable
    private ProgramTelecasts getProgramDateTelecast(long date) {
        // date must be a key of the window, as the slot is used without a check. Only STATE_LOADED
        // yields a list; STATE_NO_LOADED queues one download and switches to STATE_LOADING so
        // later calls do not queue another; loading and error states just return null and are not
        // retried here.
        PrgTlsDateProtect prgTlsDateProtect = dateTelecastses.get(date);
        ProgramTelecasts programTelecasts = null;
        if(prgTlsDateProtect.getLoadedState().equals(PrgTlsDateProtect.STATE_LOADED)) {
            programTelecasts = prgTlsDateProtect.getProgramTelecasts();
        } else if(prgTlsDateProtect.getLoadedState().equals(PrgTlsDateProtect.STATE_NO_LOADED)) { // Загружаем данные
            prgTlsDateProtect.setLoadedState(date, PrgTlsDateProtect.STATE_LOADING);
            PrgTlsManager.getInstance().startDownload(new ChannelPrgTlsLoadRunnable(this, date));
        }

        return programTelecasts;
    }

    /**
     * Данные обновляются асинхронно, поэтому может вернуть null
     *
     * @return количество программ или null, если список программ не загружен или загружается или произошла ошибка
     */
    @Nullable
    public Integer getProgramTelecastCount(long date) {
        ProgramTelecasts programTelecasts = getProgramDateTelecast(date);
        return programTelecasts==null ? null : programTelecasts.size();
    }

    public String getProgrammTelecastLoadedState(long date) {
        // date must be in the window, since the slot is used without a check.
        return dateTelecastses.get(date).getLoadedState();
    }

    public boolean existProgrammTelecast(@NonNull Long date) {
        // True while date is inside the current window; shift may remove it later.
        return dateTelecastses.get(date)!=null;
    }

    /**
     * Данные обновляются асинхронно, поэтому может вернуть null
     *
     * @return телепередача или null, если список программ не загружен или загружается или произошла ошибка
     */
    @Nullable
    public Telecast getTelecast(long date, int tlsPos) {
        ProgramTelecasts programTelecasts = getProgramDateTelecast(date);
        // tlsPos must be a valid index into that day's list once it is loaded.
        return programTelecasts==null ? null : programTelecasts.get(tlsPos);
    }

    public Calendar getProgrammTelecastDate(int dayPos) {
        // Converts the slot at dayPos back to a calendar at a fixed UTC+3 offset.
        Long date = (Long) dateTelecastses.keySet().toArray()[dayPos];
        return new DateTime(date, DateTimeZone.forOffsetHours(3)).toGregorianCalendar();
    }

    /**
     * Both listener methods require date to be in the window.
     */
    public void addPrgTlsChangeLoadedStateListener(long date, PrgTlsDateProtect.IChangeLoadedStateListener iChangeLoadedStateListener) {
        dateTelecastses.get(date).addChangeLoadedStateListener(iChangeLoadedStateListener);
    }

    public void removePrgTlsChangeLoadedStateListener(long date, PrgTlsDateProtect.IChangeLoadedStateListener iChangeLoadedStateListener) {
        dateTelecastses.get(date).removeChangeLoadedStateListener(iChangeLoadedStateListener);
    }

    /**
     * Вызывается в не UI потоке
     * @throws IllegalStateException - если нет телепрограммы
     */
    public void downloadProgrammDateTelecastsDaysSync(long date) {
        if(!withTvProgram()) {
            throw new IllegalStateException("Call downloadProgrammTelecastsDaysSync, but no withTvProgram");
        }

        // date must be in the window; this slot receives the final loaded state.
        PrgTlsDateProtect prgTlsDateProtect = dateTelecastses.get(date);

        ArrayList<Telecast> telecasts = new ArrayList<>();
        // Requests the guide for this channel id and formatted date, forcing a network fetch
        // instead of a cached response.
        Request request = new Request.Builder()
                .url("https://tv-guide.example/player/programm_v2.php?epg="+id+"&dt="+DateClass.format(date))
                .addHeader("User-Agent", HttpRequest.getUserAgent())
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        try {
            Response resp = OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(request).execute();
            // A non-success status, a missing body, a network failure or malformed JSON each end
            // in STATE_LOAD_ERROR and leave the stored list untouched.
            if (!resp.isSuccessful()){
                resp.close();
                prgTlsDateProtect.setLoadedState(date, PrgTlsDateProtect.STATE_LOAD_ERROR);
                return;
            }
            ResponseBody body = resp.body();
            if (body == null) {
                prgTlsDateProtect.setLoadedState(date, PrgTlsDateProtect.STATE_LOAD_ERROR);
                return;
            }

            String string = body.string();
            // The body is a JSON array of telecasts, each itself an array of title, start and end
            // in seconds.
            JSONArray response = new JSONArray(string);
            for (int i = 0; i < response.length(); i++) {
                JSONArray jsonTelecast = response.getJSONArray(i);

                String title = jsonTelecast.getString(0);
                Log.d("timese","-");
                Calendar cldstart = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
                // Seconds are scaled to milliseconds: a start of 3600 becomes 3,600,000 ms, one
                // hour after the epoch, shown in GMT+3.
                cldstart.setTimeInMillis(jsonTelecast.getLong(1)*1000);
                Log.d("timese","startserver -"+ (jsonTelecast.getLong(1)*1000));
                Log.d("timese","NewStart -"+cldstart);
                Calendar cldend = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
                cldend.setTimeInMillis(jsonTelecast.getLong(2)*1000);
                Log.d("timese","endserver -"+ (jsonTelecast.getLong(2)*1000));
                Log.d("timese","NewEnd -"+cldend);
                Log.d("timese","-");
                Telecast telecast = new Telecast(title, cldstart, cldend);
                telecasts.add(telecast);
            }

            // Indexes may differ in the new list, so the live-search start is reset first; the
            // list is stored before STATE_LOADED so a reader that sees LOADED gets it.
            resetMinFindLiveTelecastPos();
            prgTlsDateProtect.setProgramTelecasts(telecasts);
            prgTlsDateProtect.setLoadedState(date, PrgTlsDateProtect.STATE_LOADED);
        } catch (IOException | JSONException e) {
            prgTlsDateProtect.setLoadedState(date, PrgTlsDateProtect.STATE_LOAD_ERROR);
        }
    }

    public boolean withTvProgram() {
        return tvProgram;
    }

    /**
     * Lower bound for the on-air scan; entries before it were already past in an earlier scan, so
     * repeated calls skip them.
     */
    private int minFindLiveTelecastPosition = 0; // Минимальная позиция поиска позиции телепередачи в эфире

    /**
     * Синхронно!
     *
     * Обновляет tlsOnlinePos
     * Вызывать, когда меняется время или повяилась/обновилась телепрограмма.
     * @throws IllegalStateException - если нет телепрограммы
     */
    public synchronized void findTlsTodayOnlinePos() {
        if(!withTvProgram()) {
            throw new IllegalStateException("Call findTlsTodayOnlinePos, but no withTvProgram");
        }

        boolean find = false;
        // Reading today's slot may trigger its download; until it is loaded the cached position
        // becomes null.
        ProgramTelecasts programTelecasts = getProgramDateTelecast(DayData.getInstance().getCurDay().longValue());
        if( programTelecasts != null ){
            int i;
            // States are -1 past, 0 on air, 1 future. Example: states [-1, -1, 0, 1] from 0 move
            // the bound to 1, then 2, stop at index 2 and cache 2. If all are past the bound ends
            // at size and the result is null; a future entry reached first also gives null but
            // keeps the bound there.
            for (i = minFindLiveTelecastPosition; i < programTelecasts.size(); ++i) {
                int state = programTelecasts.get(i).getBroadcastingState();
                if(state == -1) {
                    minFindLiveTelecastPosition = i+1;
                }else if(state == 0) { // В эфире
                    minFindLiveTelecastPosition = i;
                    find = true;
                    break;
                }else if(state == 1) { // Будущее (не в эфире)
                    minFindLiveTelecastPosition = i;
                    break;
                }
            }

            if(find)
                tlsOnlinePos = i;
            else
                tlsOnlinePos = null;
        }
        else {
            tlsOnlinePos = null;
        }
    }

    public void resetMinFindLiveTelecastPos()
    {
        // Called on a new day and after a fresh download so the next scan starts from index 0.
        minFindLiveTelecastPosition = 0;
    }

    public void resetTlsTodayOnlinePos()
    {
        tlsOnlinePos = null;
    }

    /**
     * Позиция телепередачи в эфире сегодня.
     * Только для телепередач сегодня.
     * Если передача перестала в эфире, то позиция не изменится.
     *
     * @return позиция или null, если нет телепередач онлайн сегодня или нет программы
     */
    @Nullable
    public Integer getTlsTodayOnlinePos() {
        // Returns the value cached by findTlsTodayOnlinePos, cleared to null when today's list is
        // not available so an index is never returned without a list behind it.
        ProgramTelecasts programTelecasts = getProgramDateTelecast(DayData.getInstance().getCurDay().longValue());
        if(programTelecasts == null ) {
            tlsOnlinePos = null;
        }

        return tlsOnlinePos;
    }


    public void resetLastTodayTlsArchivePos()
    {
        tlsLastArchivePos = null;
    }

    /**
     * Последняя прошедшая передача сегодня.
     * Только телепередачи сегодня.
     *
     * @return позиция или null, если она не найдена или нет программы
     */
    @Nullable
    public synchronized Integer getLastTodayTlsArchivePos() {
        // Same pattern as getTlsTodayOnlinePos, for the value cached by
        // findTlsLastTodayArchivePos.
        ProgramTelecasts programTelecasts = getProgramDateTelecast(DayData.getInstance().getCurDay().longValue());
        if(programTelecasts == null ) {
            tlsLastArchivePos = null;
        }
        return tlsLastArchivePos;
    }

    /**
     * Синхронно!
     * Только телепередачи сегодня.
     * Ищет прошедшую передачу, за которой идет не прошедшая или конец программы.
     *
     * Обновляет tlsLastArchivePos
     * Вызывать, когда меняется время или повяилась/обновилась телепрограмма.
     * @throws IllegalStateException - если нет телепрограммы
     */
    public synchronized void findTlsLastTodayArchivePos() {
        if(!withTvProgram()) {
            throw new IllegalStateException("Call findTlsLastTodayArchivePos, but no withTvProgram");
        }

        ProgramTelecasts programTelecasts = getProgramDateTelecast(DayData.getInstance().getCurDay().longValue());
        if(programTelecasts != null ){
            boolean find = false;
            int i;
            // Stops at the first past entry whose next entry is not past, or at the last entry if
            // it is past. Example: [-1, -1, 0, 1] gives 1, [-1, -1] gives 1, and a list with no
            // past entry gives null.
            for (i = 0; i < programTelecasts.size(); ++i) {
                int state = programTelecasts.get(i).getBroadcastingState();
                if(state == -1){
                    if(i==(programTelecasts.size()-1)) { // Последняя
                        find = true;
                        break;
                    }
                    state = programTelecasts.get(i+1).getBroadcastingState();
                    if(state != -1) {
                        find = true;
                        break;
                    }
                }
            }

            if(find)
                tlsLastArchivePos = i;
            else
                tlsLastArchivePos = null;
        }
        else {
            tlsLastArchivePos = null;
        }
    }

    /**
     * Возаращает передачу онлайн для сегодня или нет
     *
     * Параметры вызова не гарантируют thread-safe.
     *
     * @return телепередача или null, если некоторые данные не загружены
     * @throws IllegalStateException - если нет телепрограммы
     */
    @Nullable
    public Telecast getTlsOnline() {
        if(!withTvProgram()) {
            throw new IllegalStateException("Call getTlsOnline, but no withTvProgram");
        }else {
            Telecast telecast = null;
            // Goes through the cached on-air position, so findTlsTodayOnlinePos must have run for
            // this to return a telecast.
            Integer pos = getTlsTodayOnlinePos();
            if(pos != null)
                telecast = getTelecast(DayData.getInstance().getCurDay().longValue(), pos);
            return telecast;
        }
    }

    /**
     * Синхронно!
     * Определяет первую передачу из будущего следующую за онлайн или последней передачей из архива
     * от текущего нулевого дня.
     *
     * Обновляет tlsTodayFirstFuturePos
     * Вызывать, когда меняется время или повяилась/обновилась телепрограмма.
     * @throws IllegalStateException - если нет телепрограммы
     */
    public void findTlsTodayFirstFuturePos() {
        if(!withTvProgram()) {
            throw new IllegalStateException("Call findTlsTodayFirstFuturePos, but no withTvProgram");
        }

        // The scan starts at the cached on-air position, else the cached last past position, else
        // 0, so findTlsTodayOnlinePos and findTlsLastTodayArchivePos should run before this for
        // current results.
        int pos = 0;

        Integer onlinePos = getTlsTodayOnlinePos();
        if(onlinePos!=null) {
            pos = onlinePos;
        }else {
            Integer lastArhivePos = getLastTodayTlsArchivePos();
            if(lastArhivePos!=null) {
                pos = lastArhivePos;
            }
        }

        boolean find = false;
        ProgramTelecasts programTelecasts = getProgramDateTelecast(DayData.getInstance().getCurDay().longValue());
        if(programTelecasts != null ){
            int i;
            // Picks the first future entry at or after the start. Example: with on-air position 2
            // and states [-1, -1, 0, 1] it gives 3; with no future entry left it gives null.
            for (i = pos; i < programTelecasts.size(); ++i) {
                int state = programTelecasts.get(i).getBroadcastingState();
                if(state == 1) { // Будущее (не в эфире)
                    find = true;
                    break;
                }
            }

            if(find)
                tlsTodayFirstFuturePos = i;
            else
                tlsTodayFirstFuturePos = null;
        }
        else {
            tlsTodayFirstFuturePos = null;
        }
    }

    public void resetTlsTodayFirstFuturePos() {
        tlsTodayFirstFuturePos = null;
    }

    /**
     * в общем случае, когда не обновилась телепрограмма, thread-safe
     *
     * @return позиция, null или если нет передач из будущего следующие сразу за
     *         телепередачей в эфире или последней передачей из архива
     *
     */
    @Nullable
    public synchronized Integer getTlsTodayFirstFuturePos() {
        // Returns the value cached by findTlsTodayFirstFuturePos, cleared to null when today's
        // list is not available.
        ProgramTelecasts programTelecasts = getProgramDateTelecast(DayData.getInstance().getCurDay().longValue());
        if(programTelecasts == null) {
            tlsTodayFirstFuturePos = null;
        }
        return tlsTodayFirstFuturePos;
    }

    public boolean isWithArchive() { return withArchive;}

    /**
     * Выполняется в не UI потоке
     */
    public interface IChangePrgTlsListener {
        @WorkerThread
        void remove(long date);

        @WorkerThread
        void add(long date);
    }

    /**
     * Receivers that shift tells about dates leaving and entering the window.
     */
    private final List<IChangePrgTlsListener>  changePrgTlsListeners = new ArrayList<>();

    private void onRemovePrgTlsListener(long date) {
        // Receivers are called while the listener list is locked, on the thread running shift.
        synchronized (changePrgTlsListeners) {
            for(IChangePrgTlsListener receiver:changePrgTlsListeners) {
                receiver.remove(date);
            }
        }
    }

    private void onAddPrgTlsListener(long date) {
        synchronized (changePrgTlsListeners) {
            for(IChangePrgTlsListener receiver:changePrgTlsListeners) {
                receiver.add(date);
            }
        }
    }

    public void addChangePrgTlsListener(IChangePrgTlsListener receiver) {
        synchronized (changePrgTlsListeners) {
            changePrgTlsListeners.add(receiver);
        }
    }

    public void removeChangePrgTlsListener(IChangePrgTlsListener receiver) {
        synchronized (changePrgTlsListeners) {
            changePrgTlsListeners.remove(receiver);
        }
    }

    public boolean isFree() {
        return free;
    }

}
