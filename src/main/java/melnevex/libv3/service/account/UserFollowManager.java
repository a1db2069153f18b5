/*
 * Process-wide singleton holding the user's follow list and mirroring follow changes onto a cached
 * widget tree. loadFollows fetches follows of types 1 to 4 and replaces the list. followWidget and
 * followItem build a follow record whose id is the text before the first dot of a widget id and
 * whose code is that id plus a kind suffix. They pass it to updateFollow, which edits the list and
 * then flags the matching widget. setWidget must have been called for followWidget to act and for
 * flags to change. The track methods publish analytics events only for registered users.
 */
package melnevex.libv3.service.account;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;

public class UserFollowManager {
    /**
     * Type codes used throughout: 1 book category, 2 magazine category, 3 author, 4 publisher.
     */
    private List<GetUserFollowInfo> follows = new ArrayList<GetUserFollowInfo>();
    private static UserFollowManager instance;
    private WidgetInfo widget = null;
    private FragmentActivity activity;

    public static UserFollowManager getInstance(){
        if(instance == null){
            instance = new UserFollowManager();
        }
        return instance;
    }

    private UserFollowManager(){}

    public void setActivity(FragmentActivity activity){
        this.activity = activity;
    }

    public void clearFollows(){
        if(this.follows != null){
            this.follows.clear();
        }
    }

    public void followWidget(WidgetInfo widget, int contentType, boolean isPublisher, boolean isFollow, int position){
        // Tests the stored widget tree, not the parameter, so nothing happens until setWidget has
        // been called.
        if(this.widget == null) return;

        GetUserFollowInfo getUserFollowInfo = new GetUserFollowInfo();
        String wId = widget.getId();
        // For id "123.Publisher" this keeps "123"; an id without a dot makes substring throw
        // because indexOf returns -1.
        int index = wId.indexOf(".");
        wId = wId.substring(0, index);
        int type;
        String code;
        if(isPublisher){
            type = 4;
            code = wId + ".Publisher";
        }else{
            if(contentType == ContentType.BOOK.getIntValue()){
                type = 1;
                code = wId + ".BookCategory";
            }else{
                type = 2;
                code = wId + ".MagazineCategory";
            }
        }
        getUserFollowInfo.setCode(code);
        // A non-numeric prefix throws NumberFormatException here, unlike followItem, which catches
        // it.
        getUserFollowInfo.setId(Integer.parseInt(wId));
        getUserFollowInfo.setName(widget.getTitle());
        getUserFollowInfo.setType(type);

        updateFollow(getUserFollowInfo, contentType, isFollow);
    }

    public void updateFollow(GetUserFollowInfo getUserFollowInfo, int contentType, boolean isFollow){
        // Unfollow removes only the first entry with the same code; follow appends without
        // checking, so following twice leaves two entries.
        if(!isFollow){
            for(int i = 0; i < this.follows.size(); i++){
                if(this.follows.get(i).getCode().equals(getUserFollowInfo.getCode())){
                    this.follows.remove(i);
                    break;
                }
            }
        }else{
            this.follows.add(getUserFollowInfo);
        }

        // The list is updated even when no widget tree is cached; only the flag step is skipped.
        if(this.widget == null) return;

        // Publishers may sit under either top-level group, so group 0 is searched and then group
        // 1; other types pick the group by content type.
        if(getUserFollowInfo.getType() == 4){
            boolean found = false;
            List<WidgetInfo> list = this.widget.getSubListSubwidgets().get(0).getSubListSubwidgets();
            found = updateFollowFlag(list, getUserFollowInfo, isFollow);
            if(!found){
                list = this.widget.getSubListSubwidgets().get(1).getSubListSubwidgets();
                found = updateFollowFlag(list, getUserFollowInfo, isFollow);
            }
        }else{
            List<WidgetInfo> list = null;
            if(contentType == ContentType.BOOK.getIntValue()){
                list = this.widget.getSubListSubwidgets().get(0).getSubListSubwidgets();
            }else{
                list = this.widget.getSubListSubwidgets().get(1).getSubListSubwidgets();
            }
            updateFollowFlag(list, getUserFollowInfo, isFollow);
        }
    }

    /**
     * A widget matches when its id prefix equals the numeric id and the full id contains the type
     * word. For example "42.publisher" matches id 42 with type 4. A type outside 1 to 4 leaves the
     * word empty, which every id contains.
     */
    private boolean updateFollowFlag(List<WidgetInfo> list, GetUserFollowInfo getUserFollowInfo, boolean isFollow){
        boolean found = false;
        String type = "";
        if(getUserFollowInfo.getType() == 3){
            type = "author";
        }else if(getUserFollowInfo.getType() == 4){
            type = "publisher";
        }else if(getUserFollowInfo.getType() == 1){
            type = "categories_book";
        }else if(getUserFollowInfo.getType() == 2){
            type = "categories_magazine";
        }
        String id = String.valueOf(getUserFollowInfo.getId());
        for(int i = 0; i < list.size(); i++){
            String wID = list.get(i).getId();
            int index = wID.indexOf(".");
            if(wID.substring(0, index).equals(id) && wID.contains(type)){
                list.get(i).setIsFollow(isFollow);
                found = true;break;
            }
        }
        // not found at this level: look in the sub widgets of the first entry
        if(!found && !list.isEmpty()){
            List<WidgetInfo> subList = list.get(0).getSubListSubwidgets();
            for(int i = 0; i < subList.size(); i++){
                String wID = subList.get(i).getId();
                int index = wID.indexOf(".");
                if(wID.substring(0, index).equals(id) && wID.contains(type)){
                    subList.get(i).setIsFollow(isFollow);
                    found = true;break;
                }
            }
        }
        return found;
    }

    public void followItem(int type, int contentType, String id, String name, boolean isFollow){
        GetUserFollowInfo getUserFollowInfo = new GetUserFollowInfo();
        String code = id;
        int index = id.indexOf(".");
        // Same prefix rule as followWidget: the part before the first dot, throwing if there is no
        // dot.
        id = id.substring(0, index);

        // A type outside 1 to 4 keeps the full incoming id, dot included, as the code.
        if(type == 1){
            code = id + ".BookCategory";
        }else if(type == 2){
            code = id + ".MagazineCategory";
        }else if(type == 4){
            code = id + ".Publisher";
        }else if(type == 3){
            code = id + ".Author";
        }
        getUserFollowInfo.setCode(code);
        try{
            getUserFollowInfo.setId(Integer.parseInt(id));
        }catch (NumberFormatException ex){
            return;
        }

        getUserFollowInfo.setName(name);
        getUserFollowInfo.setType(type);
        this.updateFollow(getUserFollowInfo, contentType, isFollow);
    }


    public WidgetInfo getWidget() {
        return widget;
    }

    public List<GetUserFollowInfo> getFollows() {
        return follows;
    }

    public void loadFollows(SpiceManager spiceManager){
        List<Byte> types = new ArrayList<Byte>();
        // Requests all four follow types, inserted in order 1 to 4.
        types.add(0, (byte)1);
        types.add(1, (byte)2);
        types.add(2, (byte)3);
        types.add(3, (byte)4);

        spiceManager.execute(ObServiceContext.getInstance().requestGetUserFollowInfo(types), new RequestListener<GetUserFollowRequestResult>() {

            // Failures are ignored and the current list is kept.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(GetUserFollowRequestResult getUserFollowRequestResult) {
                if(getUserFollowRequestResult != null && getUserFollowRequestResult.getResult() != null)
                {
                    // Replaces the list reference, so a list previously returned by getFollows is
                    // no longer the one updated.
                    UserFollowManager.this.setFollows(getUserFollowRequestResult.getResult());
                }
            }
        });
    }

    public void setWidget(WidgetInfo widget) {
        this.widget = widget;
    }

    public void setFollows(List<GetUserFollowInfo> follows) {
        this.follows = follows;
    }

    public void trackFollowPage(){
        // Unregistered sessions publish nothing.
        if(UserSessionManager.getInstance().getUserSession().isRegistered()){
            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.FOLLOW_PAGE, null));
        }
    }

    public void trackUnfollowPage(){
        if(UserSessionManager.getInstance().getUserSession().isRegistered()){
            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.UNFOLLOW_PAGE, null));
        }
    }
}
