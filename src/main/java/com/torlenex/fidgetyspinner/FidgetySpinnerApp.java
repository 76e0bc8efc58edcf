/*
 * Initialises the mobile ads SDK when the application process starts, after registering a fixed
 * list of test device identifiers in the global request configuration.
 */
package com.torlenex.fidgetyspinner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import android.app.Application;

public class FidgetySpinnerApp extends Application {

    /**
     * Set only from the SDK's completion callback, so it tells whether initialization has
     * finished, not merely whether it has started.
     */
    private AtomicBoolean adsInitialized = new AtomicBoolean(false);

    public void initializeAds() {
        // Skips the work once initialization has completed; a call made while it is still in
        // progress passes this check and configures again.
        if (adsInitialized.get()) return;
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();

        List<String> testDeviceIds = new ArrayList<>();

        testDeviceIds.add("FF37D23CA2963DF38B398B99C2436470");
        testDeviceIds.add("9DB60835F75761ACC3997B858379A40A");
        testDeviceIds.add("BC0BF0C8C22A7C9180BADA8DA2650A10");
        testDeviceIds.add("E0ED86781F980BA7226484C486B64F6B");

        builder.setTestDeviceIds(testDeviceIds);

        RequestConfiguration configuration = builder.build();

        // The configuration is applied before initialize so that it covers requests from the
        // start.
        MobileAds.setRequestConfiguration(configuration);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adsInitialized.set(true);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeAds();
    }
}
