/*
 * Resolves a layout id plus the tag on its root view to the generated binding object, and maps
 * tags and BR ids back to layout ids and names. getDataBinder checks that the root view carries
 * the tag written for that layout. getLayoutId inverts the same tag strings, so the two methods
 * must change together.
 */
package android.databinding;

import android.view.View;

import com.valsarex.limeiptw.BR;
import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.databinding.ActivityTextBinding;
import com.valsarex.limeiptw.databinding.ContentTextBinding;

/**
 * What the data binding compiler generates per app: maps the layouts activity_text and
 * content_text to their binding classes. DataBindingUtil creates it; ViewDataBinding reads
 * TARGET_MIN_SDK.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * An unknown layout id gives null, but a known layout whose root tag differs throws. For
     * example, activity_text with a null tag throws instead of returning.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        final Object tag = view.getTag();
        if (layoutId == R.layout.activity_text) {
            if ("layout/activity_text_0".equals(tag)) {
                return new ActivityTextBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_text is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.content_text) {
            if ("layout/content_text_0".equals(tag)) {
                return new ContentTextBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for content_text is invalid. Received: " + tag);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // only layouts with a <merge> root bind several views; these two have none
        return null;
    }

    /**
     * A null or unrecognised tag gives 0, which Android never assigns as a resource id.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_text_0":
                return R.layout.activity_text;
            case "layout/content_text_0":
                return R.layout.content_text;
            default:
                return 0;
        }
    }

    /**
     * An id this app's BR does not define gives null rather than a name.
     */
    String convertBrIdToString(int id) {
        switch (id) {
            case BR._all: return "_all";
            case BR.textRes: return "textRes";
            default: return null;
        }
    }
}
