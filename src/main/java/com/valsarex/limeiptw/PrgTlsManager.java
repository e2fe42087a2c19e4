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
    private static int NUMBER_OF_CORES = 3;
    // Устанавливает время отсрочки
    private static final int KEEP_ALIVE_TIME = 10;
    // Устанавливает единицу измерения времени, равную секундам
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    // Очередь задач без ограничения размера
    private final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<>();

    // Пул потоков для закачки
    private final ThreadPoolExecutor mDecodeThreadPool;

    private static PrgTlsManager sInstance = null;


    private PrgTlsManager() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never exceeds
        // three threads and extra tasks wait in the queue.
        mDecodeThreadPool = new ThreadPoolExecutor(
                // Начальный размер пула
                NUMBER_OF_CORES,
                NUMBER_OF_CORES, // Максимальный размер пула потоков
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDecodeWorkQueue);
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
        sInstance.mDecodeThreadPool.execute(runnable);
    }
}
