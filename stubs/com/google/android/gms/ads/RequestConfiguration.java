// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry here
// serves: only what the app calls.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
