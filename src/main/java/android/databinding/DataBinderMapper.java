package android.databinding;

import android.view.View;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.databinding.ActivityChildMediaBinding;
import com.zaldefen.bikewificam.databinding.ActivityMainBinding;

/**
 * Maps the app's bound layouts to their binding classes for DataBindingUtil and ViewDataBinding.
 */
class DataBinderMapper {
    // The manifest's minSdkVersion; 14 and above lets ViewDataBinding keep itself in a view tag id.
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Null for a layout without a binding class.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // view must be the root of the inflated layout. A layout id not listed here gets null
        // rather than an exception.
        if (layoutId == R.layout.activity_main) {
            return ActivityMainBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_child_media) {
            return ActivityChildMediaBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * For layouts whose root is a merge; none of the bound layouts is one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Layout id from the root tag that a bound layout carries ("layout/<name>_0"); 0 when none.
     */
    int getLayoutId(String tag) {
        // The tag must match exactly, including the _0 suffix. equals is called on the literal, so
        // a null tag falls through to 0.
        if ("layout/activity_main_0".equals(tag)) {
            return R.layout.activity_main;
        } else if ("layout/activity_child_media_0".equals(tag)) {
            return R.layout.activity_child_media;
        }
        return 0;
    }

    /**
     * Name of a binding variable id: 0 is every property, 1 is ActivityMainBinding's viewmodel.
     */
    String convertBrIdToString(int id) {
        // An id outside the table gives null rather than throwing.
        if (id < 0 || id >= BR_KEYS.length) {
            return null;
        }
        return BR_KEYS[id];
    }

    /**
     * Each entry's index is its BR id, so entries must stay in id order.
     */
    private static final String[] BR_KEYS = new String[]{"_all", "viewmodel"};
}
