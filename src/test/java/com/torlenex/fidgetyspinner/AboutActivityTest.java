/*
 * Checks the About screen through Robolectric. One test reaches it from MainActivity's overflow
 * popup, takes the intent MainActivity started and builds AboutActivity from it. The other builds
 * it directly after marking privacy options REQUIRED. Both read the toolbar's menu, run its items
 * with performIdentifierAction and idle the main looper so posted work has run before asserting.
 * The privacy options status is set before the activity is built, since the test expects the menu
 * to reflect it once setup has run, and the @After method resets it for the tests that follow.
 */
package com.torlenex.fidgetyspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The overflow menu's About screen, its privacy dialog and ad settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Runs after every test and returns the status to NOT_REQUIRED, so the REQUIRED status set by
     * adSettingsShowsOnlyWhenPrivacyOptionsAreRequired cannot carry into a test that expects no ad
     * settings item.
     */
    @After
    public void privacyOptionsNotRequiredAgain() {
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication())
                .setPrivacyOptionsRequirementStatusForTest(PrivacyOptionsRequirementStatus.NOT_REQUIRED);
    }

    @Test
    public void overflowMenuOpensAboutWithVersionTitleAndPrivacyPolicy() {
        MainActivity main = AppStartTest.launchMain();
        // The dots button opens a popup window rather than the toolbar's own menu; idling the
        // looper lets it show before getLatestPopupWindow reads it.
        main.findViewById(R.id.settings_dots).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow overflow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) overflow.getContentView();
        // Position 0 of the popup's list is the item expected to start AboutActivity; the view
        // argument is null, and the position and id select the item.
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        // getNextStartedActivity takes the intent MainActivity started, which is reused below so
        // AboutActivity is built from the same intent a real launch would deliver.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        TextView version = activity.findViewById(R.id.version_number);
        assertEquals("V.1.0", version.getText().toString());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // With the status NOT_REQUIRED, the menu has no ad settings item.
        assertNull(menu.findItem(R.id.ad_settings));

        // performIdentifierAction returns true when the item was handled; the privacy item opens a
        // dialog that ShadowDialog then reports as the latest.
        assertTrue(menu.performIdentifierAction(R.id.privacy, 0));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        WebView page = privacy.findViewById(R.id.web_content);
        assertEquals("file:///android_asset/privacy/fidget_spinner_privacy_policy.html",
                shadowOf(page).getLastLoadedUrl());
        // On this screen the dialog only informs: its accept button is gone, and the close button,
        // labelled with R.string.close, dismisses the dialog without finishing AboutActivity.
        assertEquals(View.GONE, privacy.findViewById(R.id.accept_privacy).getVisibility());
        Button close = privacy.findViewById(R.id.close_app);
        assertEquals(activity.getString(R.string.close), close.getText().toString());
        close.performClick();
        assertFalse(privacy.isShowing());
        assertFalse(activity.isFinishing());

        // The toolbar's home (up) item is expected to finish the activity.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adSettingsShowsOnlyWhenPrivacyOptionsAreRequired() {
        // Set before buildActivity so that the menu built during setup already carries the ad
        // settings item.
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication())
                .setPrivacyOptionsRequirementStatusForTest(PrivacyOptionsRequirementStatus.REQUIRED);
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.ad_settings));
        assertTrue(menu.performIdentifierAction(R.id.ad_settings, 0));

        // The back key is consumed and finishes the screen even while the ad settings item is
        // present.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
