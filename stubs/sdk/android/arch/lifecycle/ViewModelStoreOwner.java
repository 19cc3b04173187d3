// Stand-in for android.arch.lifecycle:viewmodel's ViewModelStoreOwner (implemented by support 28's Fragment/FragmentActivity).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
