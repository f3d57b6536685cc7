// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// a value holder that hands changes to observers while their owner is at least STARTED.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
	private static final Object NOT_SET = new Object();

	private final Map<Observer<? super T>, LifecycleBoundObserver> observers = new LinkedHashMap<Observer<? super T>, LifecycleBoundObserver>();
	private Object data = NOT_SET;
	private int version = -1;
	private int activeCount;
	private boolean dispatching;
	private boolean dispatchInvalidated;

	/**
	 * No main-thread check here, unlike the library, which throws IllegalStateException when
	 * observe, setValue or removeObserver runs off the main thread.
	 */
	public void observe(LifecycleOwner owner, Observer<? super T> observer) {
		if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
			return;
		}
		LifecycleBoundObserver existing = observers.get(observer);
		if (existing != null) {
			if (existing.owner != owner) {
				throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
			}
			return;
		}
		LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
		observers.put(observer, wrapper);
		owner.getLifecycle().addObserver(wrapper);
		wrapper.activeStateChanged(wrapper.shouldBeActive());
	}

	public void removeObserver(Observer<? super T> observer) {
		LifecycleBoundObserver removed = observers.remove(observer);
		if (removed == null) {
			return;
		}
		removed.owner.getLifecycle().removeObserver(removed);
		removed.activeStateChanged(false);
	}

	protected void postValue(final T value) {
		// Each post here delivers its own value; the library keeps one pending post and delivers
		// only the latest value.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setValue(value);
			}
		});
	}

	protected void setValue(T value) {
		version++;
		data = value;
		dispatchingValue(null);
	}

	@SuppressWarnings("unchecked")
	public T getValue() {
		return data == NOT_SET ? null : (T) data;
	}

	public boolean hasActiveObservers() {
		return activeCount > 0;
	}

	protected void onActive() {
	}

	protected void onInactive() {
	}

	private void dispatchingValue(LifecycleBoundObserver initiator) {
		if (dispatching) {
			dispatchInvalidated = true;
			return;
		}
		dispatching = true;
		do {
			dispatchInvalidated = false;
			if (initiator != null) {
				considerNotify(initiator);
				initiator = null;
			} else {
				for (LifecycleBoundObserver wrapper : new ArrayList<LifecycleBoundObserver>(observers.values())) {
					if (observers.get(wrapper.observer) == wrapper) {
						considerNotify(wrapper);
					}
					if (dispatchInvalidated) {
						break;
					}
				}
			}
		} while (dispatchInvalidated);
		dispatching = false;
	}

	@SuppressWarnings("unchecked")
	private void considerNotify(LifecycleBoundObserver wrapper) {
		if (!wrapper.active) {
			return;
		}
		if (!wrapper.shouldBeActive()) {
			wrapper.activeStateChanged(false);
			return;
		}
		if (wrapper.lastVersion >= version) {
			return;
		}
		wrapper.lastVersion = version;
		wrapper.observer.onChanged((T) data);
	}

	private class LifecycleBoundObserver implements LifecycleEventObserver {
		final LifecycleOwner owner;
		final Observer<? super T> observer;
		boolean active;
		int lastVersion = -1;

		LifecycleBoundObserver(LifecycleOwner owner, Observer<? super T> observer) {
			this.owner = owner;
			this.observer = observer;
		}

		boolean shouldBeActive() {
			return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
		}

		@Override
		public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
			if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
				removeObserver(observer);
				return;
			}
			activeStateChanged(shouldBeActive());
		}

		void activeStateChanged(boolean newActive) {
			if (newActive == active) {
				return;
			}
			active = newActive;
			boolean wasInactive = activeCount == 0;
			activeCount += active ? 1 : -1;
			if (wasInactive && active) {
				onActive();
			}
			if (activeCount == 0 && !active) {
				onInactive();
			}
			if (active) {
				dispatchingValue(this);
			}
		}
	}
}
