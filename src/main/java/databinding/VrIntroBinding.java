/*
 * Holds the vr_intro layout's animation image and its two skip buttons, each found once by id in
 * the constructor, plus an Activity that the screen stores and reads back.
 */
package databinding;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortafen.R;

/**
 * Binding of layout vr_intro: the intro animation and its two skip buttons.
 */
public class VrIntroBinding extends ViewDataBinding {
    public final ImageView guideImage;
    public final Button skipButton;
    public final Button skipForeverButton;
    private Activity mActivity;

    public VrIntroBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The lookups search only the given root, so a missing id leaves its field null;
        // skipButton uses the same btn_next id as the help layout's next button.
        guideImage = (ImageView) root.findViewById(R.id.startup_animation);
        skipButton = (Button) root.findViewById(R.id.btn_next);
        skipForeverButton = (Button) root.findViewById(R.id.btn_close_intro);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
