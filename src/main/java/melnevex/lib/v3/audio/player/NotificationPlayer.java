/*
 * Screen that clears the notification with id 0 and shows the title and subtitle passed in its
 * launching intent.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import melnevex.lib.AppResources;

public class NotificationPlayer extends Activity{
    private String title ;
    private String subtitle ;
    private TextView titleView ;
    private TextView subtitleView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.notification_player);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling id 0 removes only a notification that this app posted with that same id.
        notificationManager.cancel(0);

        Intent intent =getIntent();
        // Missing extras come back from getStringExtra as null and are passed to the text views
        // unchanged.
        title = intent.getStringExtra("title");
        subtitle = intent.getStringExtra("subtitle");

        titleView = (TextView) findViewById(AppResources.ViewIds.notification_title);
        subtitleView = (TextView) findViewById(AppResources.ViewIds.notification_subtitle);

        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
