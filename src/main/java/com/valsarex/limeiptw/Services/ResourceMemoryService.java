/*
 * Serves two texts read from raw resources as LiveData, each held in one lazily created instance
 * shared by every caller. When the first observer arrives, onActive starts loadText. loadText
 * marks the value as loading, reads the resource on a new single-thread executor, then posts
 * success or an error message. When the last observer leaves, the value resets to null, so the
 * next activation reads the file again. Subclasses choose only the resource id and the charset.
 */
package com.valsarex.limeiptw.Services;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.valsarex.limeiptw.AppContext;
import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.archComponents.Resource;
import com.valsarex.limeiptw.archComponents.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceMemoryService implements MemoryService {
    private static ResourceMemoryService ourInstance;

    public static ResourceMemoryService getInstance() {
        if (ourInstance == null) {
            ourInstance = new ResourceMemoryService();
        }
        return ourInstance;
    }

    private ResourceMemoryService() {
    }

    @Override
    public LiveData<Resource<String>> getPrivacyPolicyText() {
        return PrivatePolicyText.getInstance();
    }

    @Override
    public LiveData<Resource<String>> getPersonText() {
        return PersonText.getInstance();
    }

    private abstract static class ResourceText extends LiveData<Resource<String>> {
        @Override
        protected void onActive() {
            loadText();
        }

        @Override
        protected void onInactive() {
            // без активных наблюдателей кэш сбрасывается, при следующей активации текст загружается заново
            setValue(null);
        }

        void loadText() {
            Resource<String> resource = getValue();
            // A read already in flight is not restarted: a second activation during loading does
            // nothing, and the pending read delivers the result.
            if (resource == null || resource.status != Status.LOADING) {
                // setValue fits here because onActive runs on the main thread; the worker thread
                // below must use postValue.
                setValue(Resource.loading(null));
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        InputStream inputStream = AppContext.getInstance().getContext().getResources().openRawResource(getTextResourceId());

                        StringBuilder body = new StringBuilder();
                        try {
                            // An unknown charset name fails here with
                            // UnsupportedEncodingException, which becomes an error resource.
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, getCharsetName());
                            BufferedReader br = new BufferedReader(inputStreamReader);
                            String nextLine;
                            try {
                                while ((nextLine = br.readLine()) != null) {
                                    // readLine strips \n, \r or \r\n, and one \n follows every
                                    // line, so bytes a\r\nb yield a\nb\n.
                                    body.append(nextLine);
                                    body.append("\n");
                                }
                            } catch (IOException e) {
                                String msg = e.getMessage();
                                // The error text is the exception class plus its message, e.g.
                                // "java.io.IOException, msg: null" when the message is absent; the
                                // partial body is dropped.
                                postValue(Resource.error(e.getClass().getName() + ", msg: " + (msg == null ? "null" : msg), null));
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            String msg = e.getMessage();
                            postValue(Resource.error(e.getClass().getName() + ", msg: " + (msg == null ? "null" : msg), null));
                            return;
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        postValue(Resource.success(body.toString()));
                    }
                });
                executor.shutdown();    // its thread ends once the read is done
            }
        }

        /**
         * Raw resource id to read; called on the worker thread.
         */
        abstract int getTextResourceId();

        abstract String getCharsetName();
    }

    private static class PersonText extends ResourceText {
        private static PersonText ourInstance = null;

        public static PersonText getInstance() {
            if (ourInstance == null) {
                ourInstance = new PersonText();
            }
            return ourInstance;
        }

        private PersonText() {
        }

        int getTextResourceId() {
            return R.raw.person;
        }

        @NonNull
        String getCharsetName() {
            return "UTF-8";
        }
    }

    private static class PrivatePolicyText extends ResourceText {
        private static PrivatePolicyText ourInstance = null;

        public static PrivatePolicyText getInstance() {
            if (ourInstance == null) {
                ourInstance = new PrivatePolicyText();
            }
            return ourInstance;
        }

        private PrivatePolicyText() {
        }

        int getTextResourceId() {
            return R.raw.privacy_policy;
        }

        @NonNull
        String getCharsetName() {
            // privacy_policy is decoded as KOI8-R, so it must be stored in that encoding; person
            // is read as UTF-8.
            return "KOI8-R";
        }
    }
}
