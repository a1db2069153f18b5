package melnevex.lib.v3.skilllane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the headline list of SkillLaneFragment and plays the chosen headline's video.
 */
public class SkillLaneActivity extends AppCompatActivity implements SkillLaneFragment.OnHeadlineSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), SkillLaneFragment.newInstance()).commit();
        }
    }

    @Override
    public void onHeadlineSelected(Uri uri) {
        Intent intent = new Intent(this, SkillLaneActivityV2.class);
        intent.putExtra(SkillLaneActivityV2.EXTRA_URL_VIDEO_DATA, uri.toString());
        startActivity(intent);
    }
}
