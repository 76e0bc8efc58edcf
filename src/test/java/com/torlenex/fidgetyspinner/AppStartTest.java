/*
 * Starts the app as the launcher would, and gives the other tests launchMain. launchMain saves the
 * named boolean settings with commit before building MainActivity, so the activity's setup sees
 * them, then idles the main looper so posted startup work has run. The start test reads the
 * application's private adsInitialized flag by reflection, resolves the launcher activity through
 * the package manager instead of naming the class, and checks that the score panel exists but is
 * not attached to the window.
 */
package com.torlenex.fidgetyspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** The app's start (README): the manifest's launcher activity comes up in its application. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts MainActivity as the launcher does, with the named settings saved as on. */
    static MainActivity launchMain(String... settingsOn) {
        // commit writes synchronously, so each setting is stored before the activity is built;
        // settings that are not named stay unsaved, leaving MainActivity to use its defaults for
        // them.
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (String setting : settingsOn) {
            preferences.edit().putBoolean(setting, true).commit();
        }
        // setup() carries the activity through create, start and resume, so its views and fields
        // are ready when it is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherActivityStartsWithAdsInitializedAndScorePanelDetached() throws Exception {
        FidgetySpinnerApp app = (FidgetySpinnerApp) RuntimeEnvironment.getApplication();
        // adsInitialized is private, so it is read by reflection; the application exists before
        // the test body runs, so the flag is expected to be true already.
        Field adsInitialized = FidgetySpinnerApp.class.getDeclaredField("adsInitialized");
        adsInitialized.setAccessible(true);
        assertTrue(((AtomicBoolean) adsInitialized.get(app)).get());

        // Asking the package manager for the launch intent checks the manifest's launcher entry
        // rather than assuming MainActivity; the cast below fails if it names another class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.findViewById(R.id.fidget_view));
        // The panel is not in the view tree at start, yet achievementHolder already exists with
        // three quarters of the screen height; a 1000 px display would give 750, cast to int after
        // the multiply.
        assertNull(activity.findViewById(R.id.achievement_holder));
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (screenHeight * 0.75), activity.achievementHolder.getLayoutParams().height);
        System.out.println("Main screen up: " + activity.getComponentName().getClassName());
    }
}
