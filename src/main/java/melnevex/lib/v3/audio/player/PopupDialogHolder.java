/*
 * Holds a context and a title-less Dialog created from it.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

public class PopupDialogHolder {
    private Context context;
    private Dialog dialog;
    private ListView listView;
    private ImageView imageView;

    public PopupDialogHolder(Context context){
        this.context = context;
        this.dialog = new Dialog(this.context);
        // Must be called before the dialog gets any content, since Android rejects window features
        // requested after content is set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
