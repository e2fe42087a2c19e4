/*
 * Checks the per-day guard around a ProgramTelecasts list. Reads are allowed only in LOADED, and
 * state listeners are called in registration order, only when the state actually changes. The long
 * given to setLoadedState reaches listeners as the date.
 */
package com.valsarex.limeiptw.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PrgTlsDateProtectTest {

    @Test
    public void telecastIsReadableOnlyOnceLoaded() {
        PrgTlsDateProtect p = new PrgTlsDateProtect(new ProgramTelecasts());
        Telecast t = new Telecast("News", Calendar.getInstance(), Calendar.getInstance());
        p.setProgramTelecasts(new ArrayList<>(Arrays.asList(t)));
        // Each non-LOADED state is tried in turn on the same object, and get(0) must throw even
        // though the list already holds a telecast.
        for (String state : new String[]{PrgTlsDateProtect.STATE_NO_LOADED, PrgTlsDateProtect.STATE_LOADING,
                PrgTlsDateProtect.STATE_LOAD_ERROR}) {
            p.setLoadedState(1, state);
            try {
                p.get(0);
                fail("read allowed in " + state);
            } catch (IllegalStateException expected) {
            }
        }
        p.setLoadedState(1, PrgTlsDateProtect.STATE_LOADED);
        // Once LOADED, get returns the very telecast that was stored.
        assertSame(t, p.get(0));
    }

    @Test
    public void listenersHearOnlyRealStateChangesUntilRemoved() {
        PrgTlsDateProtect p = new PrgTlsDateProtect(new ProgramTelecasts());
        final List<String> heard = new ArrayList<>();
        PrgTlsDateProtect.IChangeLoadedStateListener a = (date, state) -> heard.add("a " + date + " " + state);
        PrgTlsDateProtect.IChangeLoadedStateListener b = (date, state) -> heard.add("b " + date + " " + state);
        p.addChangeLoadedStateListener(a);
        p.addChangeLoadedStateListener(b);

        // Setting NO_LOADED produces no call, so it is the starting state; the repeated LOADING
        // produces no call either.
        p.setLoadedState(7, PrgTlsDateProtect.STATE_NO_LOADED);
        p.setLoadedState(7, PrgTlsDateProtect.STATE_LOADING);
        p.setLoadedState(7, PrgTlsDateProtect.STATE_LOADING);
        p.removeChangeLoadedStateListener(a);
        p.setLoadedState(7, PrgTlsDateProtect.STATE_LOADED);

        // Listener a hears only the first change because it is removed before LOADED.
        assertEquals(Arrays.asList("a 7 STATE_LOADING", "b 7 STATE_LOADING", "b 7 STATE_LOADED"), heard);
        assertEquals(PrgTlsDateProtect.STATE_LOADED, p.getLoadedState());
    }
}
