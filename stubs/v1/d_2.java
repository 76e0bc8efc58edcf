// Stand-in for the exit-ad SDK that MainActivity calls in package v1, which no registry here serves:
// the names as the app calls them, and no ad is shown.
package v1;

import android.app.Activity;

public class d_2 {

    public void b(t_2 request) {
    }

    /** Shows the exit ad for the request, if one is ready: here there is none. */
    public void a(Activity activity) {
    }
}
