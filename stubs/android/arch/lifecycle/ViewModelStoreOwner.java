// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// something that owns a ViewModelStore.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
	ViewModelStore getViewModelStore();
}
