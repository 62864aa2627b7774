/*
 * Exposes the vr_main views as final fields, each found once by id in the constructor from the
 * inflated root, and carries the VrVoiceViewModel that the screen attaches. The landscape binding
 * extends this class and runs the same lookups, so a layout variant that lacks one of these ids
 * leaves that field null.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortafen.R;

import viewmodel.VrVoiceViewModel;

/**
 * Binding of layout vr_main: the status line and microphone images, the result list and the
 * route-edit buttons.
 */
public class VrMainBinding extends ViewDataBinding {
    public final TextView statusText;
    public final ImageView micImage;
    public final ImageView micSpinner;
    public final ImageView micVolumeImage;
    public final Button helpButton;
    public final LinearLayout normalLayout;
    public final LinearLayout selectLayout;
    public final ListView resultList;
    public final Button extendDestButton;
    public final Button addWaypointButton;
    public final Button replaceDestButton;
    /**
     * Null until setViewModel is called; the binding only stores it for getViewModel and does not
     * observe it.
     */
    private VrVoiceViewModel mViewModel;

    public VrMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast relies on the id naming a view of that type; a mismatch throws
        // ClassCastException when the binding is built.
        statusText = (TextView) root.findViewById(R.id.textHintMessage);
        micImage = (ImageView) root.findViewById(R.id.imageVoiceStatus);
        micSpinner = (ImageView) root.findViewById(R.id.imageViewRotate);
        micVolumeImage = (ImageView) root.findViewById(R.id.imageViewAmplitude);
        helpButton = (Button) root.findViewById(R.id.btnQuestion);
        normalLayout = (LinearLayout) root.findViewById(R.id.normal_layout);
        selectLayout = (LinearLayout) root.findViewById(R.id.select_layout);
        resultList = (ListView) root.findViewById(R.id.result_list);
        extendDestButton = (Button) root.findViewById(R.id.extend_dest_button);
        addWaypointButton = (Button) root.findViewById(R.id.add_waypoint_button);
        replaceDestButton = (Button) root.findViewById(R.id.replace_dest_button);
    }

    public VrVoiceViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(VrVoiceViewModel viewModel) {
        mViewModel = viewModel;
    }
}
