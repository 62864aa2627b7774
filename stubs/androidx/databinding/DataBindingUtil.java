// Stand-in for androidx.databinding's DataBindingUtil (databinding-runtime, not served on Maven Central).
package androidx.databinding;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
    /** The app's generated mapper, by the name its build gives it. */
    private static final String APP_MAPPER = "com.tortafen.naviking3d.DataBinderMapperImpl";

    private static List<DataBinderMapper> sMappers;

    /** Inflates the layout as the activity's content and returns its binding. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        View root = activity.getLayoutInflater().inflate(layoutId, null);
        activity.setContentView(root);
        for (DataBinderMapper mapper : getMappers()) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        throw new IllegalArgumentException("no binding for layout " + layoutId);
    }

    private static synchronized List<DataBinderMapper> getMappers() {
        if (sMappers == null) {
            sMappers = new ArrayList<DataBinderMapper>();
            try {
                DataBinderMapper app = (DataBinderMapper) Class.forName(APP_MAPPER).newInstance();
                sMappers.add(app);
                sMappers.addAll(app.collectDependencies());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sMappers;
    }
}
