// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// internal: an observer told of each state change (used by LiveData).
package android.arch.lifecycle;

interface LifecycleEventObserver extends LifecycleObserver {
	void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
