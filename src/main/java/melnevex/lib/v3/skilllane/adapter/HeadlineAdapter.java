package melnevex.lib.v3.skilllane.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melnevex.lib.v3.skilllane.SkillLaneFragment;

/**
 * One text row per headline; a tap hands the headline to the listener.
 */
public class HeadlineAdapter extends RecyclerView.Adapter<HeadlineAdapter.HeadlineHolder> {

    private final String[] headlines;
    private final SkillLaneFragment.OnHeadlineSelectedListener listener;

    public HeadlineAdapter(String[] headlines, SkillLaneFragment.OnHeadlineSelectedListener listener) {
        this.headlines = headlines;
        this.listener = listener;
    }

    @Override
    public HeadlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeadlineHolder(view);
    }

    @Override
    public void onBindViewHolder(HeadlineHolder holder, int position) {
        final String headline = headlines[position];
        holder.textView.setText(headline);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeadlineSelected(Uri.parse(headline));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return headlines.length;
    }

    static class HeadlineHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        HeadlineHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
