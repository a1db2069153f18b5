/*
 * Dialog that lists settings in three sections: account, language and terms. A SectionedAdapter
 * combines the sections. Each section has its own ArrayAdapter of SettingItem2 rows drawn by
 * SettingDialogItemView, and the section titles are drawn by an anonymous ArrayAdapter of strings.
 * onCreate fills in the activity and context when the no-argument constructor was used.
 * onCreateView then inflates the layout and calls setupView, which builds the list and adds a
 * click listener that branches on the tapped row's id.
 */
package melnevex.libv3.ui.base.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.list.SectionedAdapter;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;

public class SettingDialogFragment extends DialogFragment {
    /**
     * Row ids compared in the click listener to tell which row was tapped; setupListView assigns
     * 80001 through 80006.
     */
    public static final int ITEM_ID_80001 = 80001;

    /////////////////////////////// item check sub menu //////////////////////////////////
    public static final int ITEM_ID_80002 = 80002;
    public static final int ITEM_ID_80003 = 80003;
    public static final int ITEM_ID_80004 = 80004;
    public static final int ITEM_ID_80005 = 80005;
    public static final int ITEM_ID_80006 = 80006;
    public static final int ITEM_ID_80007 = 80007;
    public static final int ITEM_ID_80008 = 80008;
    public static final int ITEM_ID_80009 = 80009;
    public static final int ITEM_ID_80010 = 80010;
    public static final int ITEM_ID_80011 = 80011;
    public static final int ITEM_ID_80012 = 80012;
    public static final int ITEM_ID_80013 = 80013;
    public static final int ITEM_ID_80014 = 80014;
    public static final int ITEM_ID_80015 = 80015;
    public static final int ITEM_ID_80016 = 80016;
    /**
     * Set by the two-argument constructor; otherwise onCreate fills both with the host activity.
     * The system re-creates a fragment through its no-argument constructor, so that path always
     * ends up using the host activity.
     */
    private Activity activity;
    private Context context;
    private ListView listView;
    private SectionedAdapter sectionedAdapter;
    private ArrayAdapter<SettingItem2> adapter;
    private View rootView;


    public SettingDialogFragment(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public SettingDialogFragment() {
    }


    private void createSectionAdapter() {
        // The header adapter starts empty, and its getView reads titles through getItem(position),
        // so the strings it shows are whatever SectionedAdapter puts into it.
        this.sectionedAdapter = new SectionedAdapter(activity, new ArrayAdapter<String>(activity, ResourceIds.LayoutIds.header_item) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a fresh header view instead of reusing convertView, so no
                // styling from an earlier title carries over.
                convertView = View.inflate(getContext(), ResourceIds.LayoutIds.header_item, null);

                String sectionTitle = getItem(position);
                TextView headerTitle = (TextView) convertView.findViewById(ResourceIds.ViewIds.list_header_title);

                // An empty title hides the TextView, leaving a blank header. setMargins takes
                // pixels: 25 on the left and 10 above and below.
                if (!sectionTitle.isEmpty()) {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.setMargins(25, 10, 0, 10);

                    headerTitle.setLayoutParams(layoutParams);
                    // getDimension already returns pixels, so the size is applied in
                    // COMPLEX_UNIT_PX to avoid scaling it a second time.
                    headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(ResourceIds.DimenIds.header_text_size));
                    headerTitle.setTextColor(activity.getResources().getColor(ResourceIds.ColorIds.header_text_color));
                    headerTitle.setTypeface(null, Typeface.BOLD);
                    headerTitle.setGravity(Gravity.LEFT);
                    headerTitle.setText(sectionTitle);
                } else {
                    headerTitle.setVisibility(View.GONE);
                }


                return convertView;
            }
        });
    }


    private ListView setupListView(Activity activity, ListView list, Context context) {

        // There are no null checks along this chain, so it requires a session with an account and
        // a profile detail when the dialog opens; a missing link throws NullPointerException.
        String username = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getFullName();

        List<SettingItem2> accoundList = new ArrayList<SettingItem2>();
        // The fourth argument is the subtitle, so only this row shows the user's full name. Every
        // row passes "" as its detail and true as enabled, so detail views are hidden and sub-menu
        // views are shown for all of them.
        accoundList.add(new SettingItem2(ITEM_ID_80001, context.getResources().getString(ResourceIds.StringIds.account_title), "", username, true));
        accoundList.add(new SettingItem2(ITEM_ID_80002, context.getResources().getString(ResourceIds.StringIds.account_second_item), "", "", true));
        accoundList.add(new SettingItem2(ITEM_ID_80003, context.getResources().getString(ResourceIds.StringIds.account_third_item), "", "", true));

        List<SettingItem2> languageList = new ArrayList<SettingItem2>();
        languageList.add(new SettingItem2(ITEM_ID_80004, context.getResources().getString(ResourceIds.StringIds.language_first_item), "", "", true));
        languageList.add(new SettingItem2(ITEM_ID_80005, context.getResources().getString(ResourceIds.StringIds.language_second_item), "", "", true));

        List<SettingItem2> termList = new ArrayList<SettingItem2>();
        termList.add(new SettingItem2(ITEM_ID_80006, context.getResources().getString(ResourceIds.StringIds.term_title), "", "", true));


        ArrayAdapter<SettingItem2> aAdapter = createItemAdapter(activity, accoundList);
        ArrayAdapter<SettingItem2> lAdapter = createItemAdapter(activity, languageList);
        ArrayAdapter<SettingItem2> tAdapter = createItemAdapter(activity, termList);

        // The header adapter must exist before the addSection calls below, because
        // createSectionAdapter replaces sectionedAdapter each time it runs.
        createSectionAdapter();

        // Sections appear in the order they are added. The account and terms sections reuse the
        // same strings as their first rows' titles.
        sectionedAdapter.addSection(context.getResources().getString(ResourceIds.StringIds.account_title), aAdapter);
        sectionedAdapter.addSection(context.getResources().getString(ResourceIds.StringIds.language_title), lAdapter);
        sectionedAdapter.addSection(context.getResources().getString(ResourceIds.StringIds.term_title), tAdapter);

        // The ListView gets the combined adapter, so positions in the click listener count header
        // rows as well as items.
        list.setAdapter(this.sectionedAdapter);

        return list;
    }

    private ArrayAdapter<SettingItem2> createItemAdapter(final Context context, final List<SettingItem2> items) {

        // The adapter holds the captured list, which a row's tap reads back. The field is
        // overwritten on each call and ends up holding the last adapter created, the terms adapter.
        this.adapter = new ArrayAdapter<SettingItem2>(this.context, 0, items) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SettingDialogItemView itemView;
                // A recycled view is cast to SettingDialogItemView. Both the detail and the
                // sub-menu visibility are set on every path below, so no state from the view's
                // earlier row survives.
                itemView = (convertView == null) ? new SettingDialogItemView(getContext()) :
                        (SettingDialogItemView) convertView;

                // An empty detail hides the detail view; with the rows built in setupListView it
                // is always hidden.
                if (items.get(position).getDetail().isEmpty()) {
                    itemView.setGoneDatil();
                } else {
                    itemView.setVisibleDatil();
                }

                if (items.get(position).isEnabled() == true) {
                    itemView.setVisibleSubMenu();
                } else {
                    itemView.setGoneSubmenu();
                }

                itemView.setInfo(items.get(position));
                return itemView;
            }
        };

        return this.adapter;

    }


    private void setupView() {
        // requestFeature only works before the dialog's content is set. That holds here because
        // DialogFragment attaches the returned view to the dialog after onCreateView returns.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.listView = (ListView) rootView.findViewById(ResourceIds.ViewIds.setting_list);
        // setupListView returns the same ListView it is given, already bound to the sectioned
        // adapter.
        this.listView = setupListView(activity, this.listView, this.context);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the SectionedAdapter at that list position and is cast to
                // SettingItem2; its id picks the branch below.
                SettingItem2 item = (SettingItem2) parent.getItemAtPosition(position);
                if (item.getId() == ITEM_ID_80001) {

                } else if (item.getId() == ITEM_ID_80002) {

                } else if (item.getId() == ITEM_ID_80003) {

                } else if (item.getId() == ITEM_ID_80004) {

                } else if (item.getId() == ITEM_ID_80005) {

                } else if (item.getId() == ITEM_ID_80006) {

                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only when the no-argument constructor was used, such as after the system re-creates
        // the fragment.
        if (this.activity == null) {
            this.activity = getActivity();
            this.context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is already available inside setupView, because DialogFragment creates the
        // dialog while preparing the layout inflater, before onCreateView runs.
        this.rootView = inflater.inflate(ResourceIds.LayoutIds.dialog_setting, null, false);
        setupView();
        return rootView;
    }
}
