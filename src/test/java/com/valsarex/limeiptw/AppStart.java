package com.valsarex.limeiptw;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches StartupActivity as Android would, follows each activity that the app
 * starts and prints each screen's visible texts. Not part of the test run (the pom runs *Test classes);
 * run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.awaitServer();
        Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        for (int screen = 0; activity != null && screen < 10; screen++) {
            final Activity current = activity;
            final Intent[] next = new Intent[1];
            StandIn.pump(15_000, () -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            StandIn.pump(3_000, () -> false);
            System.out.println("=== " + current.getClass().getSimpleName() + " ===");
            for (String text : StandIn.visibleTexts(current)) System.out.println("  " + text);
            if (next[0] == null) break;
            activity = StandIn.follow(next[0]);
        }
    }
}
