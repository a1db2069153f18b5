/*
 * Shows a no-frame list dialog whose header background, row background and row icon come from
 * three abstract methods a subclass must supply. The content view is inflated and filled once,
 * then reused on later onCreateView calls. setupViews sets the title and a close control that
 * dismisses the dialog. It then fills an ItemAdapter with twenty identical type 2 entries.
 */
package melnevex.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AppResources;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.dialog.model.DialogItem;

public abstract class ListDialogFragment extends BaseAnalyticsFragment {

    private View rootView;
    private RelativeLayout headerLayout;
    private TextView titleView;
    private ListView listView;
    private ImageView closeView;

    /**
     * Every lookup here goes through rootView, so this must run only after inflation; onCreateView
     * calls it right after inflating.
     */
    private void setupViews() {
        headerLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.x5);
        headerLayout.setBackgroundResource(getLayoutBackgroundRes());

        titleView = (TextView) rootView.findViewById(AppResources.ViewIds.Oi);
        titleView.setText(getResources().getString(AppResources.StringIds.j));

        closeView = (ImageView) rootView.findViewById(AppResources.ViewIds.V6);
        closeView.setVisibility(View.VISIBLE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialogFragment.this.dismiss();
            }
        });
        // Mock data
        List<DialogItem> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add(new DialogItem("DOG", "ME", "400pts", "http://images.example/sample.jpg", 2));
        }

        // Type 2 entries make ItemAdapter show the status button with getItemBackgroundRes as its
        // background; getIconRes is only used by type 1 rows.
        ItemAdapter adapter = new ItemAdapter(getContext(), items, getIconRes(), getItemBackgroundRes());

        listView = (ListView) rootView.findViewById(AppResources.ViewIds.ba);
        listView.setAdapter(adapter);
    }

    public abstract int getLayoutBackgroundRes();
    public abstract int getItemBackgroundRes();
    public abstract int getIconRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Set animations
        dialog.getWindow().getAttributes().windowAnimations = AppResources.ColorIds.b;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance; later calls return the cached rootView
        // without running setupViews again.
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.LayoutIds.E, container, false);
            setupViews();
        }

        // The cached view may still be attached from an earlier pass, and adding a view that
        // already has a parent throws, so it is detached first.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Both show overloads apply the same no-frame style before delegating, so either entry
        // point gives the same look.
        setStyle(STYLE_NO_FRAME, AppResources.ColorIds.d4);

        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(STYLE_NO_FRAME, AppResources.ColorIds.d4);
        super.show(manager, tag);
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {

    }



}
