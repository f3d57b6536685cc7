// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// data kept across configuration changes; onCleared() runs when its store is cleared.
package android.arch.lifecycle;

public abstract class ViewModel {
	protected void onCleared() {
	}
}
