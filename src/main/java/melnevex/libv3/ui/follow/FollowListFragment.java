/*
 * Lists users in a RecyclerView, each row showing an avatar, a name and a follow button.
 * newInstance copies the given users into the fragment's list and stores the content type in the
 * arguments bundle. The adapter takes its own copy of that list when the view is created, and each
 * row's follow button reads the row's id, name and status plus the fragment's content type and
 * activity.
 */
package melnevex.libv3.ui.follow;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.follow.model.FollowUserItem;
import melnevex.libv3.ui.v4.view.followbutton.ObFollowView;
import melnevex.libv3.ui.v4.view.followbutton.model.FollowTarget;

public class FollowListFragment extends BaseAnalyticsFragment {

    private RecyclerView recyclerView;
    /**
     * Key for the content type's int value in the arguments bundle.
     */
    private static String CONTENT_TYPE_KEY = "ARG_KEY_CONTENT_TYPE";

    /**
     * Filled only through setItems from newInstance; only the content type is in the arguments
     * bundle, so the list itself lives in this field alone.
     */
    private List<FollowUserItem> items;

    public FollowListFragment() {
        items = new ArrayList<>();
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter copies items at this point, so changes to items after the view is created do
        // not reach the list on screen.
        recyclerView.setAdapter(createAdapter());
    }

    public static FollowListFragment newInstance(List<FollowUserItem> followUserItems,
                                                 ContentType contentType) {
        Bundle bundle = new Bundle();

        FollowListFragment fragment = new FollowListFragment();

        // Stored as its int value and turned back into a ContentType by getContentType.
        bundle.putInt(CONTENT_TYPE_KEY, contentType.getIntValue());

        fragment.setArguments(bundle);
        fragment.setItems(followUserItems);


        return fragment;
    }

    private void setItems(List<FollowUserItem> itemList) {
        // Clearing first means a second call replaces the list instead of appending to it.
        items.clear();
        items.addAll(itemList);
    }

    /**
     * Falls back to BOOK both when there are no arguments and when the key is missing from them.
     */
    private ContentType getContentType() {
        if (getArguments() != null) {
            return ContentType.parseType(getArguments().getInt(CONTENT_TYPE_KEY, ContentType.BOOK.getIntValue()));
        }
        return ContentType.BOOK;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    public RecyclerView.Adapter createAdapter() {
        return new FollowListAdapter(items);
    }


    public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.FollowViewHolder> {
        List<FollowUserItem> items;

        public FollowListAdapter(List<FollowUserItem> values) {
            // The adapter owns this copy; the clear right after construction has nothing to
            // remove.
            items = new ArrayList<>();
            items.clear();
            items.addAll(values);
        }

        public class FollowViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView avatarView;
            TextView nameView;
            ObFollowView followView;

            public FollowViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                avatarView = itemView.findViewById(R.id.avatarView);
                nameView = itemView.findViewById(R.id.nameView);
                followView = itemView.findViewById(R.id.followView);
            }
        }

        @Override
        public void onBindViewHolder(FollowViewHolder holder,
                                     int position) {
            // The avatar is loaded only when the URL is non-empty; with an empty URL the view is
            // left untouched.
            if (!TextUtils.isEmpty(items.get(position).getImageUrl())) {
                Glide.with(holder.itemView.getContext()).load(items.get(position).getImageUrl()).into(holder.avatarView);
            }
            holder.nameView.setText(items.get(position).getName());
            // A new FollowTarget is attached on every bind, so the follow button reflects the item
            // bound last.
            holder.followView.setModel(new FollowTarget() {
                @Override
                public FragmentActivity getHostActivity() {
                    return FollowListFragment.this.getActivity();
                }

                @Override
                public int getId() {
                    // Id, status and name are looked up by the holder's current adapter position
                    // at call time rather than the bind-time position, so they follow the row if
                    // it moves.
                    return items.get(holder.getAdapterPosition()).getId();
                }

                @Override
                public ContentType getContentType() {
                    // Every row shares the content type stored in the fragment's arguments.
                    return FollowListFragment.this.getContentType();
                }

                @Override
                public int getFollowStatus() {
                    return items.get(holder.getAdapterPosition()).getFollowStatus();
                }

                @Override
                public String getName() {
                    return items.get(holder.getAdapterPosition()).getName();
                }
            });
        }

        @Override
        public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the fragment's context, not the parent's, and not attached to the
            // parent because the RecyclerView adds the view itself.
            View view = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.li_follow_user_item_v4, parent, false);

            return new FollowViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }
}
