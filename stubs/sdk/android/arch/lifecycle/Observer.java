// Stand-in for android.arch.lifecycle:livedata-core's Observer (called by support-fragment/loader 28).
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
