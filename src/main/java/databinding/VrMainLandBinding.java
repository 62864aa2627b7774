package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of the landscape variant of layout vr_main, which holds the same views.
 */
public class VrMainLandBinding extends VrMainBinding {
    public VrMainLandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
