/*
 * Shows the about screen: a toolbar with an up button, the installed version label, and a menu.
 * The menu entries finish the screen, open the ads privacy options form, or show the bundled
 * privacy policy in a dialog. The ad settings entry stays in the menu only when the consent
 * information reports that privacy options are required, and the form opened from that entry edits
 * the same consent state. Leaving through the back key or the up button finishes the activity with
 * no transition animation.
 */
package com.torlenex.fidgetyspinner;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView versionNumber = findViewById(R.id.version_number);

        try {
            PackageManager pm = getPackageManager();
            // The version name is read from the installed package's metadata, so a build whose
            // versionName is 1.4 shows "V.1.4".
            String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
            versionName = "V." + versionName;
            versionNumber.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Should not occur.
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_menu, menu);
        // The menu resource always contains the ad settings entry, so it is taken out here when
        // the consent information says no privacy options are needed.
        if (!isPrivacyOptionsRequired()) {
            menu.removeItem(R.id.ad_settings);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here rather than by the default behaviour so that
        // overridePendingTransition(0, 0) can follow finish and suppress the exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for every id, including ids not listed below, so a selection is never
        // passed on to the superclass.
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.ad_settings:
                showConsentForm();
                break;

            case R.id.privacy:
                // When opened from the menu, the dialog can be cancelled and its close button only
                // dismisses it, leaving the activity open.
                showPrivacyDialog(true, false);
                break;
        }
        return true;
    }

    private void showConsentForm() {
        // The dismissal callback ignores the FormError, so a failed or closed form leaves this
        // screen unchanged.
        UserMessagingPlatform.showPrivacyOptionsForm(this, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError error) {

            }
        });
    }

    public boolean isPrivacyOptionsRequired() {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Returns false when no consent information is available, which also hides the ad settings
        // entry.
        if (consentInformation == null) return false;
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }


    /**
     * cancelable decides whether back or a tap outside closes the dialog; closeApp keeps the
     * accept button and spacer visible and makes the close button also finish this activity.
     */
    public void showPrivacyDialog(boolean cancelable, boolean closeApp) {
        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimension);
        int screenWidth = dimension.widthPixels;

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.privacy_policy_dialog);
        View acceptButton = dialog.findViewById(R.id.accept_privacy);
        Button closeButton = dialog.findViewById(R.id.close_app);
        if (!closeApp) {
            View hideableSpace = dialog.findViewById(R.id.hideable_space);
            hideableSpace.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
            closeButton.setText(R.string.close);
        }
        WebView webContent = dialog.findViewById(R.id.web_content);

        // The policy page is a local asset packaged with the app.
        webContent.loadUrl("file:///android_asset/privacy/fidget_spinner_privacy_policy.html");

        View layout = dialog.findViewById(R.id.privacy_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        int margins = (int) MainActivity.dpToPx(14, this);
        // The layout params are edited in place before the dialog is shown: the width becomes the
        // screen width in pixels minus 14 dp, converted to pixels by MainActivity.dpToPx.
        params.width = screenWidth - margins;


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // closeApp is captured by the anonymous listener, which is why the parameter must
                // stay effectively final.
                if (closeApp) finish();
            }
        });

        dialog.show();
    }
}
