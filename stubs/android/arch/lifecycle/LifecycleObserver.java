// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// marker for objects that watch a Lifecycle.
package android.arch.lifecycle;

public interface LifecycleObserver {
}
