/*
 * Lists the chapters passed in the launching intent and returns the tapped chapter's index to the
 * caller as an activity result. onCreate reads the chapter list and the playing position from the
 * extras. If the list is missing or empty, it shows a toast and stops; otherwise it binds the
 * RecyclerView and fills a CourseOutlineAdapter. Tapping a different chapter sets RESULT_OK with
 * EXTRA_INDEX_RESULT before finishing; tapping the playing one finishes with no result set.
 */
package melnevex.lib.v3.skilllane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import melnevex.lib.R;
import melnevex.lib.v3.skilllane.adapter.CourseOutlineAdapter;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;

public class SkillLaneCourseOutline extends AppCompatActivity {
  public static final String EXTRA_COURSE_OUTLINE_DATA = "COURSE_OUTLINE_DATA_KEY";
  public static final String EXTRA_RESULT = "COURSE_OUTLINE_RESULT_KEY";
  public static final String EXTRA_INDEX_RESULT = "COURSE_OUTLINE_INDEX_RESULT_KEY";
  public static final String EXTRA_PLAYING_POSITION = "COURSE_OUTLINE_PLAYING_POSITION_KEY";
  private ArrayList<SkillLaneChapter> courseOutline;
  private CourseOutlineAdapter adapter;
  private RecyclerView recyclerView;
  private LinearLayout loadingLayout;
  private RecyclerView contentList;
  /**
   * Position of the chapter now playing, or -1 when the extra is absent, in which case every tap
   * returns a result.
   */
  private int playingPosition;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_skill_lane_course_outline);
    loadingLayout = (LinearLayout) findViewById(R.id.loading_view);
    contentList = (RecyclerView) findViewById(R.id.nasa_content_aggregator_frag_tableContentSV);
    // The data already arrives in the intent, so the loading view is hidden from the start.
    loadingLayout.setVisibility(View.GONE);
    contentList.setPadding(0, 0, 0, 0);

    if (courseOutline == null) {
      courseOutline = new ArrayList<>();
    }

    try {
      Bundle extras = getIntent().getExtras();
      courseOutline = (ArrayList<SkillLaneChapter>) extras.getSerializable(EXTRA_COURSE_OUTLINE_DATA);
      playingPosition = getIntent().getIntExtra(EXTRA_PLAYING_POSITION, -1);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A missing or empty list shows the toast and returns before bindViews, so the activity stays
    // open with no adapter set.
    if (courseOutline == null || courseOutline.isEmpty()) {
      Toast.makeText(SkillLaneCourseOutline.this, "Course outline not be found, please try again later", Toast.LENGTH_SHORT).show();
      return;
    }

    // bindViews must run first because setupList uses recyclerView; it and contentList refer to
    // the same view id.
    bindViews();
    setupList();
  }

  private void setupList() {
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    adapter = new CourseOutlineAdapter(this, playingPosition);
    adapter.setOnItemClickListener(new CourseOutlineAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(SkillLaneChapter item, int position) {
        // With playingPosition 2, tapping row 2 finishes with no result, so the caller sees
        // RESULT_CANCELED, while tapping row 4 returns RESULT_OK with index 4.
        if (playingPosition != position) {
          Intent result = new Intent();
          result.putExtra(EXTRA_INDEX_RESULT, position);
          setResult(RESULT_OK, result);
        }
        SkillLaneCourseOutline.this.finish();
      }
    });

    adapter.setItems(courseOutline);
    recyclerView.setAdapter(adapter);
  }

  private void bindViews() {
    recyclerView = findViewById(R.id.nasa_content_aggregator_frag_tableContentSV);
  }

}
