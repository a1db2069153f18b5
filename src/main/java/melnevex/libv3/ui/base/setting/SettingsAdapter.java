/*
 * Expandable-list adapter whose groups are title strings; each group's children are MenuItem2
 * lists found in a map keyed by that title. A child row shows its title and an optional detail.
 * The account row shows the user's full name, or switches to the guest title when no one is
 * registered. Icons appear only in one group, chosen by index through a boolean resource. Every
 * group expands itself when its header is drawn, so all groups show as open.
 */
package melnevex.libv3.ui.base.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;

public class SettingsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Every title in groups must be a key here: a missing key makes getChild and getChildrenCount
     * throw NullPointerException, and two groups with the same title share one child list.
     */
    private HashMap<String, ArrayList<MenuItem2>> childItems;

    public SettingsAdapter(Context context, List<String> groups, HashMap<String, ArrayList<MenuItem2>> childItems) {
        this.context = context;
        this.groups = groups;
        this.childItems = childItems;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childItems.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within its group, so it repeats across groups; hasStableIds
        // returns false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {


        final MenuItem2 child = (MenuItem2) getChild(groupPosition, childPosition);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when nothing is recycled. The code below sets the visibility of both the
        // detail and the icon on every path, so a reused row keeps none of its earlier state.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.LayoutIds.setting_child_item, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(ResourceIds.ViewIds.setting_child_title);
        TextView txtDetail = (TextView) convertView.findViewById(ResourceIds.ViewIds.setting_child_detail);
        final ImageView arrows = (ImageView) convertView.findViewById(ResourceIds.ViewIds.setting_child_icon);
        String childText = child.getTitle();
        // The account row is recognised by comparing its title text with a string resource, so the
        // menu's title must stay equal to that resource.
        if (childText.equals(context.getString(ResourceIds.StringIds.account_menu_title))) {
            UserSession<ApiServices> userSession = UserSessionManager.getInstance().getUserSession();
            // Without a session, or with an unregistered one, the title is replaced by the guest
            // string and the detail is hidden.
            if (userSession != null && userSession.isRegistered()) {
                UserInfo userInfo = userSession.getAccount();
                // A registered session with no account keeps the account title but hides the
                // detail.
                if (userInfo != null) {
                    txtDetail.setVisibility(View.VISIBLE);
                    txtDetail.setText(userInfo.getProfileDetail().getFullName());
                } else {
                    txtDetail.setVisibility(View.GONE);
                }
            } else {
                childText = context.getString(ResourceIds.StringIds.guest_menu_title);
                txtDetail.setVisibility(View.GONE);
            }
        } else {
            txtDetail.setVisibility(View.GONE);
        }
        txtTitle.setText(childText);

        // The resource picks which group gets icons: index 3 when the extra group is shown, index
        // 2 otherwise. groups must therefore have at least 4 or 3 entries, or get throws
        // IndexOutOfBoundsException. The match compares titles with equals, so another group with
        // the same title also gets icons.
        if (context.getResources().getBoolean(ResourceIds.BoolIds.show_extra_setting_group)) {
            if (getGroup(groupPosition).equals(this.groups.get(3))) {
                arrows.setVisibility(View.VISIBLE);
                int drawableId = child.getIconRes();
                // An icon resource of 0, as left by MenuItem2's fragment constructor, hides the
                // icon.
                if (drawableId != 0)
                    arrows.setImageResource(drawableId);
                else arrows.setVisibility(View.GONE);
            } else
                arrows.setVisibility(View.GONE);
        } else {
            if (getGroup(groupPosition).equals(this.groups.get(2))) {
                arrows.setVisibility(View.VISIBLE);
                int drawableId = child.getIconRes();
                if (drawableId != 0)
                    arrows.setImageResource(drawableId);
                else arrows.setVisibility(View.GONE);
            } else
                arrows.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childItems.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ResourceIds.LayoutIds.setting_group_item, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(ResourceIds.ViewIds.setting_group_title);
        lblListHeader.setText(groupTitle);
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

}
