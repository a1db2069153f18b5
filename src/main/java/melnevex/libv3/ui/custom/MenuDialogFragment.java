/*
 * A bottom-sheet dialog that shows MenuItem2 entries as a grid of icons. newInstance stores the
 * listener and items in fields, onCreateView inflates the layout, and bindViews sets up the grid.
 * MenuAdapter binds each icon and, on tap, passes the entry's title string to the listener and
 * closes the dialog.
 */
package melnevex.libv3.ui.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import melnevex.lib.ui.library.SpacingDecoration;
import melnevex.libv3.R;

public class MenuDialogFragment extends BottomSheetDialogFragment {
    private ArrayList<BottomSheetMenu.MenuItem2> items;
    private BottomSheetMenu.MenuSelectionListener listener;

    private RecyclerView recyclerView;
    private TextView titleView;

    /**
     * The column count comes from the span_grid_count integer resource, and SpacingDecoration(8)
     * spaces the cells.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.menuListView);
        titleView = (TextView) view.findViewById(R.id.titleView);

        GridLayoutManager manager = new GridLayoutManager(view.getContext(), getResources().getInteger(R.integer.span_grid_count));
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacingDecoration(8));
        recyclerView.setAdapter(new MenuAdapter());

        setCancelable(true);
    }

    /**
     * The argument Bundle carries nothing; the listener and items are set on this instance through
     * setData.
     */
    public static MenuDialogFragment newInstance(BottomSheetMenu.MenuSelectionListener listener
            , ArrayList<BottomSheetMenu.MenuItem2> items) {

        Bundle args = new Bundle();

        MenuDialogFragment fragment = new MenuDialogFragment();
        fragment.setData(listener, items);
        fragment.setArguments(args);

        return fragment;
    }

    private void setData(BottomSheetMenu.MenuSelectionListener listener, ArrayList<BottomSheetMenu.MenuItem2> items) {
        this.listener = listener;
        this.items = items;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_dialog, container, false);

        bindViews(rootView);
        return rootView;
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
        }

        @Override
        public void onBindViewHolder(final MenuViewHolder holder, int offSetPosition) {
            // Reads the holder's current adapter position rather than the bound parameter. The
            // click listener does the same at tap time, so it reports whichever entry holds that
            // position when tapped.
            holder.iconView.setImageResource(items.get(holder.getAdapterPosition()).getIconRes());

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be non-null. It receives the resolved title text rather
                    // than the resource id, and the dialog closes afterwards.
                    listener.onItemSelected(v.getContext().getString(items.get(holder.getAdapterPosition()).getTitleRes()));
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The items must be set before the adapter is queried.
            return items.size();
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private LinearLayout container;

            public MenuViewHolder(View itemView) {
                super(itemView);

                iconView = (ImageView) itemView.findViewById(R.id.iconImageView);
                container = (LinearLayout) itemView.findViewById(R.id.container);
            }
        }
    }
}
