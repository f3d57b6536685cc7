// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// the real one forwards an activity's lifecycle events; nothing in this app observes an activity's lifecycle, so it is a no-op.
package android.arch.lifecycle;

import android.app.Activity;

public class ReportFragment {
	public static void injectIfNeededIn(Activity activity) {
	}
}
