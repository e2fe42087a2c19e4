/*
 * Guards a ProgramTelecasts list with a load state and notifies registered listeners when that
 * state changes. Reads through get succeed only while the state equals STATE_LOADED. The loader
 * moves the state with setLoadedState and swaps the list with setProgramTelecasts, which leaves
 * the state unchanged. The state field is guarded by this object's lock, and the listener list by
 * its own separate lock.
 */
package com.valsarex.limeiptw.Data;

import java.util.ArrayList;

public class PrgTlsDateProtect {
    /**
     * Receives the date passed to setLoadedState and the state value read at the moment the
     * listeners are notified.
     */
    public interface IChangeLoadedStateListener {
        void callback(long date, String state);
    }

    public static final String STATE_LOADED = "STATE_LOADED";
    public static final String STATE_LOADING = "STATE_LOADING";
    public static final String STATE_LOAD_ERROR = "STATE_LOAD_ERROR";
    public static final String STATE_NO_LOADED = "STATE_NO_LOADED";

    private String loaded = STATE_NO_LOADED;
    private ProgramTelecasts programTelecasts;
    private final ArrayList<IChangeLoadedStateListener> iChangeLoadedStateListeners = new ArrayList<>();

    ProgramTelecasts getProgramTelecasts() {
        return programTelecasts;
    }

    public PrgTlsDateProtect(ProgramTelecasts programTelecasts) {
        this.programTelecasts = programTelecasts;
    }

    /**
     * Получить передачу по индексу
     * @param index индекс получаемой передачи
     * @return найденная передача
     * @throws IllegalStateException если программа передач не загружена
     */
    public synchronized Telecast get(int index) {
        // Any state other than STATE_LOADED, including the initial STATE_NO_LOADED, makes the call
        // throw instead of indexing the list.
        if(!loaded.equals(STATE_LOADED))
            throw new IllegalStateException("Call Telecast get, but prg tls no loaded");
        return programTelecasts.get(index);
    }

    synchronized String getLoadedState() {
        return loaded;
    }

    void setLoadedState(long date, String loadedState) {
        String oldState;
        // The listeners run outside this lock: they take the channel's lock, which is held while
        // the channel reads this state.
        synchronized (this) {
            oldState = loaded;
            loaded = loadedState;
        }
        // Listeners hear only real changes: setting STATE_LOADING twice notifies them once. The
        // comparison uses equals, so the strings need not be the same instances as the constants.
        if(!oldState.equals(loadedState)) {
            onChangeLoadedState(date);
        }
    }

    private void onChangeLoadedState(long date) {
        // Holding the list's lock makes add and remove calls from other threads wait until every
        // listener has run.
        synchronized (iChangeLoadedStateListeners) {
            for (IChangeLoadedStateListener iChangeLoadedStateListener : iChangeLoadedStateListeners) {
                iChangeLoadedStateListener.callback(date, loaded);
            }
        }
    }

    /**
     * Replaces the list inside the shared ProgramTelecasts without touching the load state, so
     * callers must set STATE_LOADED separately.
     */
    public void setProgramTelecasts(ArrayList<Telecast> arrayList) {
        programTelecasts.setProgrammTelecasts(arrayList);
    }


    void addChangeLoadedStateListener(IChangeLoadedStateListener iChangeLoadedStateListener) {
        synchronized (iChangeLoadedStateListeners) {
            iChangeLoadedStateListeners.add(iChangeLoadedStateListener);
        }
    }
    void removeChangeLoadedStateListener(IChangeLoadedStateListener iChangeLoadedStateListener) {
        synchronized (iChangeLoadedStateListeners) {
            iChangeLoadedStateListeners.remove(iChangeLoadedStateListener);
        }
    }
}
