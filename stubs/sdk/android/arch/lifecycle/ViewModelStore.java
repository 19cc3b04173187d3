// Stand-in for android.arch.lifecycle:viewmodel's ViewModelStore (called by support-fragment/loader 28).
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> map = new HashMap<>();

    ViewModel get(String key) { return map.get(key); }

    void put(String key, ViewModel model) {
        ViewModel old = map.put(key, model);
        if (old != null) old.onCleared();
    }

    public final void clear() {
        for (ViewModel vm : map.values()) vm.onCleared();
        map.clear();
    }
}
