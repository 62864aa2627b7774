// Stand-in for androidx.databinding's ViewDataBinding (databinding-runtime, not served on Maven Central).
package androidx.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;

    /**
     * The component and field count go unused here, unlike in the library, which sets up its field
     * observers from them.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }
}
