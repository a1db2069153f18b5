/*
 * A plain View subclass that adds only a context-taking constructor.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.view.View;

public class ObRenderView extends View {
    public ObRenderView(Context context) {
        super(context);
    }
}
