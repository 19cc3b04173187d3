// Stand-in for android.arch.lifecycle:livedata-core's LiveData (called by support-fragment/loader 28):
// keeps observers bound to a LifecycleOwner, delivers the latest value to those at least STARTED,
// drops them when their owner is destroyed; onActive/onInactive follow the active-observer count.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private final LinkedHashMap<Observer<? super T>, Bound> observers = new LinkedHashMap<>();
    private T data;
    private int version = -1;
    private int activeCount;

    private class Bound implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Bound(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) removeObserver(observer);
            else setActive(state.isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean nowActive) {
            if (nowActive == active) return;
            active = nowActive;
            activeCount += active ? 1 : -1;
            if (active && activeCount == 1) onActive();
            if (!active && activeCount == 0) onInactive();
            if (active) dispatch(this);
        }
    }

    private void dispatch(Bound b) {
        if (!b.active || b.lastVersion >= version) return;
        b.lastVersion = version;
        b.observer.onChanged(data);
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // Observing again with the same observer but another owner returns silently here; the
        // library throws IllegalArgumentException.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) return;
        Bound b = new Bound(owner, observer);
        observers.put(observer, b);
        owner.getLifecycle().addObserver(b);
    }

    public void removeObserver(Observer<? super T> observer) {
        Bound b = observers.remove(observer);
        if (b == null) return;
        b.owner.getLifecycle().removeObserver(b);
        b.setActive(false);
    }

    protected void setValue(T value) {
        data = value;
        version++;
        for (Bound b : new ArrayList<>(observers.values())) {
            if (observers.get(b.observer) == b) dispatch(b);
        }
    }

    /**
     * Each call posts its own runnable, so every value arrives; the library delivers only the last
     * of several posts made before the main thread runs.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { setValue(value); }
        });
    }

    public T getValue() { return data; }

    public boolean hasActiveObservers() { return activeCount > 0; }

    protected void onActive() { }

    protected void onInactive() { }
}
