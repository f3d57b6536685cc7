// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// something with a lifecycle.
package android.arch.lifecycle;

public interface LifecycleOwner {
	Lifecycle getLifecycle();
}
