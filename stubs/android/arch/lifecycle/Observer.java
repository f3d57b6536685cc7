// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// receives LiveData values.
package android.arch.lifecycle;

public interface Observer<T> {
	void onChanged(T t);
}
