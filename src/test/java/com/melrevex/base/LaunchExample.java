/*
 * Boots the app under Robolectric from its launcher intent. It then prints the application class,
 * the launcher activity, the three texts of the first screen and the next activity started, if
 * there is one.
 */
package com.melrevex.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.orange.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric, as the host, creates the application and starts the
 * launcher activity as the launcher intent would, then this prints what the screen shows.
 * Run it with: mvn -B -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // This gives null when the manifest declares no launcher activity, and the getComponent
        // call below then throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is named here, so the intent's component only labels the output and does not
        // choose what gets built.
        Activity screen = Robolectric.buildActivity(PJYLaunchManager.class, launcher).setup().get();
        // Runs the main-looper tasks that are due without moving the clock, so starts that are
        // posted with a delay stay pending.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher:    " + launcher.getComponent().getClassName());
        System.out.println("title:       " + ((TextView) screen.findViewById(R.id.titleinfos)).getText());
        System.out.println("copyright:   " + ((TextView) screen.findViewById(R.id.copyrightinfo)).getText());
        System.out.println("agreement:   " + ((TextView) screen.findViewById(R.id.protocol_textttt)).getText());
        // getNextStartedActivity also removes the intent it returns from the shadow's list.
        Intent started = shadowOf(screen).getNextStartedActivity();
        System.out.println("started:     " + (started == null ? "none, waiting for consent" : started.getComponent().getClassName()));
    }
}
