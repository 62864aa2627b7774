/*
 * Holds the vr_help layout's help list and its two buttons, each found once by id in the
 * constructor, plus an Activity that the screen stores and reads back.
 */
package databinding;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortafen.R;

/**
 * Binding of layout vr_help: the help list, the button on to the voice screen and the FAQ button.
 */
public class VrHelpBinding extends ViewDataBinding {
    public final ListView helpList;
    public final Button mainButton;
    public final Button faqButton;
    private Activity mActivity;

    public VrHelpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each lookup searches only the given root, so a view whose id is missing from that layout
        // leaves its field null, and a view of another type throws ClassCastException here.
        helpList = (ListView) root.findViewById(R.id.vr_help_listview);
        mainButton = (Button) root.findViewById(R.id.btn_next);
        faqButton = (Button) root.findViewById(R.id.btn_common_problem);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
