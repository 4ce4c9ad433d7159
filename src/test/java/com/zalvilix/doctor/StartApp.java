/*
 * Finds the app's launcher activity through the package manager and starts it under Robolectric
 * with native graphics. A loop then follows each activity that Host.next hands over until it
 * returns null. Each screen is given time to settle and is saved through Host.screen under its
 * index and class name, and one line per screen is printed.
 */
package com.zalvilix.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, then starts
 * each activity the app asks for, and saves a PNG of every screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching launcher is used; an empty result makes get(0) throw.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        int shown = 0;
        while (activity != null) {
            // idleFor advances the looper clock two seconds to run delayed tasks; the sleep gives
            // background threads time, and idle then runs what they posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen " + shown + ": " + activity.getClass().getSimpleName() + " -> "
                    + Host.screen(activity, shown++ + "-" + activity.getClass().getSimpleName()));
            activity = Host.next();
        }
    }
}
