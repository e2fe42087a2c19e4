package com.valsarex.limeiptw;

import okhttp3.OkHttpClient;

/**
 * Для работы с сервером используется одиночный OkHttpClient.
 * Объект OkHttpClient может использоваться многими запросами.
 * Он обладает своим пулом потоков и соединений, поэтому общий экземпляр повышает эффективность.
 */
public class OkHttpClientWrapper {
    /**
     * Created eagerly at class load, so the one shared client exists before first use and needs no
     * lock.
     */
    private static final OkHttpClientWrapper ourInstance = new OkHttpClientWrapper();
    private OkHttpClient okHttpClient;

    public static OkHttpClientWrapper getInstance() {
        return ourInstance;
    }

    private OkHttpClientWrapper() {
        okHttpClient = new OkHttpClient();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
