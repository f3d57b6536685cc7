// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// gets a ViewModel of a class from a store, creating it through the factory the first time.
package android.arch.lifecycle;

public class ViewModelProvider {
	private static final String DEFAULT_KEY = "android.arch.lifecycle.ViewModelProvider.DefaultKey";

	public interface Factory {
		<T extends ViewModel> T create(Class<T> modelClass);
	}

	private final ViewModelStore store;
	private final Factory factory;

	public ViewModelProvider(ViewModelStore store, Factory factory) {
		this.store = store;
		this.factory = factory;
	}

	@SuppressWarnings("unchecked")
	public <T extends ViewModel> T get(Class<T> modelClass) {
		String canonicalName = modelClass.getCanonicalName();
		if (canonicalName == null) {
			throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
		}
		String key = DEFAULT_KEY + ":" + canonicalName;
		ViewModel viewModel = store.get(key);
		if (modelClass.isInstance(viewModel)) {
			return (T) viewModel;
		}
		T created = factory.create(modelClass);
		store.put(key, created);
		return created;
	}
}
