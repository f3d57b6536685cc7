// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// LiveData whose value anyone may set.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
	@Override
	public void postValue(T value) {
		super.postValue(value);
	}

	@Override
	public void setValue(T value) {
		super.setValue(value);
	}
}
