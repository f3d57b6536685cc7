// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// ViewModels by key.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
	private final Map<String, ViewModel> map = new HashMap<String, ViewModel>();

	final void put(String key, ViewModel viewModel) {
		ViewModel old = map.put(key, viewModel);
		if (old != null) {
			old.onCleared();
		}
	}

	final ViewModel get(String key) {
		return map.get(key);
	}

	public final void clear() {
		for (ViewModel viewModel : map.values()) {
			viewModel.onCleared();
		}
		map.clear();
	}
}
