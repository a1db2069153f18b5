package melnevex.lib.v3.ui;

import android.app.Activity;

public class ObBasePageActivity extends Activity
{
}
