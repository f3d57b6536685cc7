// Stand-in for android.arch.lifecycle (old support-library lifecycle, not on Maven Central; referenced by support libs 28.0.0):
// keeps the current state of its owner and tells observers when it changes.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {
	private final LifecycleOwner owner;
	private final List<LifecycleObserver> observers = new ArrayList<LifecycleObserver>();
	private State state = State.INITIALIZED;

	public LifecycleRegistry(LifecycleOwner owner) {
		this.owner = owner;
	}

	public void handleLifecycleEvent(Event event) {
		moveToState(stateAfter(event), event);
	}

	public void markState(State newState) {
		moveToState(newState, null);
	}

	@Override
	public void addObserver(LifecycleObserver observer) {
		// Unlike the library, no catch-up events reach a new observer.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void removeObserver(LifecycleObserver observer) {
		observers.remove(observer);
	}

	@Override
	public State getCurrentState() {
		return state;
	}

	private void moveToState(State newState, Event event) {
		if (state == newState) {
			return;
		}
		state = newState;
		for (LifecycleObserver observer : new ArrayList<LifecycleObserver>(observers)) {
			// One call per change, null event from markState, not one per step; annotated
			// observers get none.
			if (observer instanceof LifecycleEventObserver && observers.contains(observer)) {
				((LifecycleEventObserver) observer).onStateChanged(owner, event);
			}
		}
	}

	private static State stateAfter(Event event) {
		switch (event) {
			case ON_CREATE:
			case ON_STOP:
				return State.CREATED;
			case ON_START:
			case ON_PAUSE:
				return State.STARTED;
			case ON_RESUME:
				return State.RESUMED;
			case ON_DESTROY:
				return State.DESTROYED;
			default:
				throw new IllegalArgumentException("Unexpected event value " + event);
		}
	}
}
