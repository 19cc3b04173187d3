// Stand-in for android.arch.lifecycle:viewmodel's ViewModel (called by loader 28).
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
