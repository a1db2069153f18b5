/*
 * Shows three fixed placeholder headlines in a RecyclerView, with the host activity serving as the
 * HeadlineAdapter's selection listener. onAttach captures the listener by casting the activity,
 * and onViewCreated builds the list from it. OnHeadlineSelectedListener is the callback contract
 * the host provides.
 */
package melnevex.lib.v3.skilllane;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melnevex.lib.R;
import melnevex.lib.v3.skilllane.adapter.HeadlineAdapter;

@Deprecated
public class SkillLaneFragment extends Fragment {

  private RecyclerView recyclerView;
  private OnHeadlineSelectedListener listener;
  private HeadlineAdapter adapter;
  private Button button;

  public static SkillLaneFragment newInstance() {
    SkillLaneFragment fragment = new SkillLaneFragment();
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // The cast targets SkillLaneActivity, so a host implementing only the interface still fails
      // here; the rethrow replaces the message with one naming the activity.
      listener = (SkillLaneActivity) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_skill_lane, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    String[] headlines = new String[3];
    headlines[0] = "test1";
    headlines[1] = "test2";
    headlines[2] = "test3";

    // The adapter receives the listener captured in onAttach, which must already have run.
    adapter = new HeadlineAdapter(headlines, listener);
    recyclerView.setAdapter(adapter);

  }

  public interface OnHeadlineSelectedListener {
    public void onHeadlineSelected(Uri uri);
  }

}
