/*
 * Checks how AdVideoBlocking decides whether a preroll request is blocked: a time check that holds
 * for a set number of seconds after startBlocking, and a click check that holds until the click
 * count passes its limit. Each check can be switched on alone, and with both on the block holds
 * only while both still hold. startBlocking restarts the clock and clears the clicks. The all-ads
 * and APD instances are separate singletons that keep their own state.
 */
package com.valsarex.limeiptw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdVideoBlockingTest {
    private static final long SEC = 1000L;

    /**
     * The instances are singletons shared by every test, so each test sets both switches, a 30 s
     * window and a 2-click limit before it starts blocking.
     */
    private static AdVideoBlocking configure(boolean byTime, boolean byClicks) {
        AdVideoBlocking b = AdVideoBlocking.getAllAdInstance().setTimeoutBlockEnabled(byTime).setClickBlockEnabled(byClicks);
        b.setAftShowTimeoutBlockRequestPreroll(30);
        b.setClickTlsCount(2);
        return b;
    }

    @Test
    public void timeBlockLastsTheGivenSecondsFromStart() {
        AdVideoBlocking b = configure(true, false);
        long now = System.currentTimeMillis();
        // 25 s after the start lies inside the 30 s window; 31 s, two lines on, lies past it.
        b.startBlocking(now - 25 * SEC);
        assertTrue(b.isBlockRequestPreroll());
        b.startBlocking(now - 31 * SEC);
        assertFalse(b.isBlockRequestPreroll());

        // A disabled check is not restarted by startBlocking.
        b.setTimeoutBlockEnabled(false);
        b.startBlocking(System.currentTimeMillis());
        b.setTimeoutBlockEnabled(true);
        assertFalse(b.isBlockRequestPreroll());
    }

    @Test
    public void clickBlockHoldsUpToTheLimitUntilRestart() {
        AdVideoBlocking b = configure(false, true);
        // The time check is off, so the 0 start time does not lift the block.
        b.startBlocking(0);
        assertTrue(b.isBlockRequestPreroll());
        b.incClickTlsCounter();
        b.incClickTlsCounter();
        assertTrue("two clicks of two", b.isBlockRequestPreroll());
        b.incClickTlsCounter();
        assertFalse("third click", b.isBlockRequestPreroll());
        // Restarting clears the click count, so the block holds again.
        b.startBlocking(0);
        assertTrue("restarted", b.isBlockRequestPreroll());
    }

    @Test
    public void bothChecksMustBeActiveToBlock() {
        AdVideoBlocking b = configure(true, true);
        long now = System.currentTimeMillis();
        b.startBlocking(now);
        assertTrue(b.isBlockRequestPreroll());
        b.incClickTlsCounter();
        b.incClickTlsCounter();
        b.incClickTlsCounter();
        assertFalse("clicks used up", b.isBlockRequestPreroll());
        // The restart clears the clicks but dates the start 31 s back, so now the time check alone
        // lifts the block.
        b.startBlocking(now - 31 * SEC);
        assertFalse("time over", b.isBlockRequestPreroll());
    }

    @Test
    public void allAdsAndApdBlockIndependently() {
        configure(true, false).startBlocking(System.currentTimeMillis());
        AdVideoBlocking apd = AdVideoBlocking.getApdInstance().setTimeoutBlockEnabled(true).setClickBlockEnabled(false);
        apd.setAftShowTimeoutBlockRequestPreroll(30);
        // This start lies 60 s back, past the APD instance's own 30 s window, while the all-ads
        // instance started just now and stays blocked.
        apd.startBlocking(System.currentTimeMillis() - 60 * SEC);
        assertTrue(AdVideoBlocking.getAllAdInstance().isBlockRequestPreroll());
        assertFalse(apd.isBlockRequestPreroll());
    }
}
