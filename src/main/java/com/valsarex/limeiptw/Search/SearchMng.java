/*
 * Runs submitted search tasks on one background thread owned by a lazily created singleton. The
 * pool has one core thread and one maximum thread, so tasks run one after another in submission
 * order. A newer search waits until the older one finishes.
 */
package com.valsarex.limeiptw.Search;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SearchMng {

    private static final int KEEP_ALIVE_TIME = 10;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static SearchMng sInstance = null;
    private static int THREAD_COUNT = 1;
    private final BlockingQueue<Runnable> mWorkQueue;
    private final ThreadPoolExecutor mThreadPool;
    {
        // With no capacity given, the queue is bounded only by Integer.MAX_VALUE, so execute
        // queues tasks instead of rejecting them.
        mWorkQueue = new LinkedBlockingQueue<>();

        // Core and maximum size are both THREAD_COUNT (1), so the keep-alive never retires the
        // worker.
        mThreadPool = new ThreadPoolExecutor(
                THREAD_COUNT,
                THREAD_COUNT,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mWorkQueue
        );
    }

    private SearchMng() {

    }

    public static SearchMng getInstance() {
        SearchMng manager = sInstance;
        if (manager == null) {
            manager = new SearchMng();
            sInstance = manager;
        }
        return manager;
    }

    public void start(Runnable searchRunnable) {
        SearchMng.sInstance.mThreadPool.execute(searchRunnable);
    }

}
