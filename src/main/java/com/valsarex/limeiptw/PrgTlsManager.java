package com.valsarex.limeiptw;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs download tasks on a fixed pool of three threads.
 */
public class PrgTlsManager {
    // Размер пула потоков
    private static int THREAD_COUNT = 3;
    // Устанавливает время отсрочки
    private static final int KEEP_ALIVE_TIME = 10;
    // Устанавливает единицу измерения времени, равную секундам
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    // Очередь задач без ограничения размера
    private final BlockingQueue<Runnable> mWorkQueue = new LinkedBlockingQueue<>();

    // Пул потоков для закачки
    private final ThreadPoolExecutor mThreadPool;

    private static PrgTlsManager sInstance = null;


    private PrgTlsManager() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never exceeds
        // three threads and extra tasks wait in the queue.
        mThreadPool = new ThreadPoolExecutor(
                // Начальный размер пула
                THREAD_COUNT,
                THREAD_COUNT, // Максимальный размер пула потоков
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mWorkQueue);
    }

    /**
     * Created on the first call.
     */
    public static PrgTlsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PrgTlsManager();
        }
        return sInstance;
    }


    /**
     * Queued tasks start in submission order as threads become free; no handle for a result or for
     * cancelling is returned.
     */
    public void startDownload(Runnable runnable) {
        sInstance.mThreadPool.execute(runnable);
    }
}
