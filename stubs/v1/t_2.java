// Stand-in for the exit-ad SDK that MainActivity calls in package v1, which no registry here serves:
// the names as the app calls them, and no ad is shown.
package v1;

import java.util.Set;

public class t_2 {

    /** A new exit-ad request. */
    public static t_2 b() {
        return new t_2();
    }

    public void f() {
    }

    /** The topics the ad should match. */
    public t_2 a(Set<String> topics) {
        return this;
    }
}
