/*
 * Base for views that show one value of type T. The constructors pass straight to LinearLayout and
 * never call initViews, so subclasses must call it themselves before setInfo binds data.
 */
package melnevex.libv3.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ObBaseItemView<T> extends LinearLayout {


    public ObBaseItemView(Context context) {
        super(context);
    }

    public ObBaseItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObBaseItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void initViews();

    public abstract void setInfo(final T info);

}
