// Stand-in for the exit-ad SDK that MainActivity calls in package v1, which no registry here serves:
// the names as the app calls them, and no ad is shown.
package v1;

import android.app.Activity;

public class f_2 {

    /** Initializes the SDK for the activity. */
    public static void c(Activity activity) {
    }

    /** The constraints for the exit ad. */
    public static d_2 a() {
        return new d_2();
    }
}
