/*
 * An Activity whose creation only runs the base Activity setup and sets no content view.
 */
package melnevex.lib.v3.notification;

import android.app.Activity;
import android.os.Bundle;

public class HandleInfoMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
