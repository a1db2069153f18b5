/*
 * Shows messages in a dialog with two tabs, app messages and the signed-in user's inbox, each
 * drawn by an ArrayAdapter that reads a list field directly. Scroll listeners mark rows read as
 * they come into view. Each mark lowers the tab counters and the shared TabCallbacks total, then
 * sends the read mark through the SpiceManager or queues the id while offline. Reaching the last
 * row loads the next page from the service. In auto-display mode a registered user's app list is
 * instead filled by an app request chained to a user request, merged newest first. Lists and
 * queued ids are kept as JSON in shared preferences, read back when a load fails or the dialog
 * starts, and written on dismiss. The four-argument constructor supplies the callbacks, spice
 * manager and context that the adapters, loads and caches all use.
 */
package melnevex.libv3.ui.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.PreferenceHelper;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.ListMessageInfo;
import melnevex.lib.ookbeeme.services.message.MessageInfo;
import melnevex.lib.ookbeeme.services.message.MessageMappingInfo;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds.ColorIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StyleIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.DeepLinkHandler;
import app.support.TaggedLog;
import app.config.AppFeatureFlags;

public class MessageListDialog  extends BaseAnalyticsFragment {

    private ImageLoader imageLoader=ImageLoader.getInstance();
    public static final String ARG_LIST_MESSAGE_INFO = "list_message_info";
    private DisplayImageOptions imageOptions = ImageOptionsHelper.createDefaultOptions();
    /**
     * Bundle key read in onCreateDialog; when arguments exist, its value replaces the autoDisplay
     * passed to the constructor.
     */
    public static final String ARG_AUTO_DISPLAY="auto_display";
    /**
     * When true the tab strip is hidden and onDismiss saves nothing. For a registered user the app
     * list is also filled by merged app-and-user loads.
     */
    private boolean autoDisplay;
    /**
     * Backing list of appAdapter: its getItem and getCount read this field each time, so changes
     * show only after a notify call on appAdapter. In merged mode refreshMergedLists rebuilds it
     * from both server lists.
     */
    private List<MessageInfo> appMessages = new ArrayList<>();
    /**
     * Backing list of inboxAdapter, read the same way; the inbox paging callbacks append to it or
     * replace it with the cached copy.
     */
    private List<MessageInfo> inboxMessages = new ArrayList<>();
    /**
     * True while the ViewSwitcher shows its first (app) child; showNext and showPrevious are
     * called only when this flag flips, so the two stay in step. readClickListener also uses it to
     * pick the read endpoint.
     */
    private boolean isAppTab = true;
    private ViewSwitcher tabSwitcher;
    private RelativeLayout appLoadingView;
    private RelativeLayout inboxLoadingView;
    private TextView appUnreadText;
    private TextView inboxUnreadText;
    private RadioButton appTabButton;
    private RadioButton inboxTabButton;
    /**
     * Per-tab unread counts: raised once for each unread message in a loaded page and lowered once
     * for each message marked read. Their sum is written to the shared total after each plain page
     * load.
     */
    private int appUnreadCount = 0;
    private int inboxUnreadCount = 0;
    /**
     * Page size for normal paging; a single start message is fetched with size 1 instead.
     */
    public static final int PAGE_SIZE=25;
    /**
     * Set once the single-message load for startMessageId has been issued; after that it blocks
     * repeat loads in that mode and keeps the loading views hidden.
     */
    private boolean isLoadingMore;
    private boolean isLoading;
    private boolean inboxExhausted;
    /**
     * Visible range of the app list from the latest onScroll. The last position is the index of
     * the last visible row, one less than first + count. The previous first position is the first
     * row when the list last went idle, so the idle handler knows which rows were scrolled past.
     */
    private int lastVisibleAppPosition =0;
    private int previousAppFirstPosition =0;
    private int firstVisibleAppPosition =0;
    /**
     * Inbox counterparts of the three app list positions above, updated the same way by the inbox
     * scroll listener.
     */
    private int lastVisibleInboxPosition =0;
    private int previousInboxFirstPosition =0;
    private int firstVisibleInboxPosition =0;
    /**
     * Stays true until a load returns a non-empty page (see markAppDataReceived). While it is
     * true, the app onScroll passes "n" as the next id.
     */
    private boolean appInitialScrollPending =true;
    private boolean inboxInitialScrollPending =true;
    private TabCallbacks pendingCounter;
    /**
     * Set by setOpenTarget. When non-null, the lists fetch only this one message, and onStart
     * skips resending offline reads. The value "0" makes the scroll listeners load nothing.
     */
    private String startMessageId;
    private boolean openInbox;
    /**
     * Ids marked read while offline. onDismiss writes them to preferences outside auto-display
     * mode, and submitOfflineReads sends them on a later start.
     */
    private List<Integer> unsentAppReadIds = new ArrayList<>();
    private List<Integer> unsentUserReadIds = new ArrayList<>();
    /**
     * Cursor value passed with app requests and merged loads; the single-message loads pass "0"
     * directly.
     */
    private String defaultCursor="0";
    private ImageView closeButton;
    protected SwipeRefreshLayout appSwipeRefresh;
    protected SwipeRefreshLayout inboxSwipeRefresh;
    protected SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;
    /**
     * Assigned to both lists at the end of onCreateView, where it replaces readClickListener.
     * Tapping a message that has a link passes the link and title to the TabCallbacks as a
     * book-type item and closes the dialog. Tapping a message without a link does nothing.
     */
    private AdapterView.OnItemClickListener linkClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MessageInfo messageInfo = (MessageInfo) adapterView.getItemAtPosition(i);
            String target = messageInfo.getLinkUrl();
            if(target!=null) {
                unreadCounter.onAudioItemChanged(ContentType.BOOK.getIntValue(),target,messageInfo.getTitle(),null);
                dismiss();
            }
        }
    };
    /**
     * Holds the shared unread total. decrementUnreadCount parses getSourceName as the current
     * number and writes one less through setTitle, and page loads overwrite it with the sum of
     * both tab counts.
     */
    private TabCallbacks unreadCounter;
    private ListView appListView;
    private ListView inboxListView;
    /**
     * Raw pages from the merged auto-display loads. The last id in each gives its next paging
     * cursor, refreshMergedLists builds appMessages from both, and markAutoReadMessage checks
     * membership here to tell app rows from user rows.
     */
    private List<MessageInfo> appServerMessages = new ArrayList<>();
    private List<MessageInfo> inboxServerMessages = new ArrayList<>();
    private ArrayAdapter<MessageInfo> appAdapter;
    private ArrayAdapter<MessageInfo> inboxAdapter;
    /**
     * For a tapped unread message, sends a read mark to the app or user endpoint depending on the
     * current tab. It does not set the read flag or touch any count.
     */
    private AdapterView.OnItemClickListener readClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MessageInfo messageInfo = (MessageInfo) adapterView.getItemAtPosition(i);
            if(!messageInfo.isRead()){
                if(isAppTab){
                    submitAppMessageRead(messageInfo.getId());
                }else{
                    submitUserMessageRead(messageInfo.getId());
                }
            }
        }
    };
    private String[] promotionImageUrls = {
            "http://www.weeklymags.example/wp-content/uploads/2014/01/readerhub-buffet-23-790x433.jpg",
            "http://italmatic-asia.com/wp-content/uploads/2013/07/Special_Promotions.png",
            "http://www.theadvisoracademy.com/wp-content/uploads/2014/04/header_promotion.jpg",
            "http://www.pandabed.com/images/promotion.png"};
    private com.octo.android.robospice.SpiceManager spiceManager;
    private Context context;
    /**
     * Replaced by a new comparator on every sort; it orders messages by date, newest first.
     */
    private Comparator<MessageInfo> messageDateComparator;

    /**
     * The only constructor that sets the callbacks, spice manager and context. Adapter creation,
     * every request and every preference access read these fields.
     */
    public MessageListDialog(boolean autoDisplay,TabCallbacks unreadCounter,com.octo.android.robospice.SpiceManager spiceManager,Context context) {
        super();
        this.unreadCounter=unreadCounter;
        this.autoDisplay=autoDisplay;
        this.spiceManager=spiceManager;
        this.context=context;

    }

    /**
     * Leaves unreadCounter, spiceManager and context null; setUnreadCounter can fill in only the
     * first of them.
     */
    public MessageListDialog() {
    }

    // Marks the app message at the given position as read; the id is queued while offline
    private void markAppMessageRead(int first){
        TaggedLog.debug("scrollpos","Pos : "+first+"\nID : "+appAdapter.getItem(first).getId());
        // Callers must pass an index below appMessages.size(), because getItem reads the list
        // directly. The read check means a row passed over many times lowers the counts only once.
        // Example: appUnreadCount 3 and unread row 5 set the flag, show 2 on the tab badge, lower
        // the shared total by one, then send or queue the id.
        if(!appAdapter.getItem(first).isRead()) {
            appAdapter.getItem(first).setRead(true);
            TaggedLog.debug("scroll", "app " + first + " :" + appAdapter.getItem(first).isRead());
            appUnreadCount--;
            appUnreadText.setText("" + appUnreadCount);
            if (appUnreadCount == 0) {
                appUnreadText.setVisibility(View.INVISIBLE);
            }else{
                appUnreadText.setVisibility(View.VISIBLE);
            }
            decrementUnreadCount();

            // AppFeatureFlags.isOnline chooses between sending now and queuing in
            // unsentAppReadIds; queued ids reach preferences only when onDismiss saves them.
            if (!AppFeatureFlags.isOnline(context)) {
                unsentAppReadIds.add(appAdapter.getItem(first).getId());
            } else {
                submitAppMessageRead(appAdapter.getItem(first).getId());
            }
        }
    }

    // In auto-display mode the app list holds both app and user messages
    private void markAutoReadMessage(int pos){
        int messageId=appAdapter.getItem(pos).getId();
        boolean isRead=appAdapter.getItem(pos).isRead();
        // Unlike the per-tab methods, this leaves appUnreadCount and the tab badge alone and only
        // lowers the shared total. contains finds the row's source among the server lists that
        // refreshMergedLists copied into appMessages; a row not found there is handled as a user
        // message. The matching server list is cached before the id is sent or queued.
        if(!isRead) {
            appAdapter.getItem(pos).setRead(true);
            decrementUnreadCount();
            TaggedLog.debug("scroll", "Auto msg read " + pos + " :" + isRead);
            if(appServerMessages.contains(appAdapter.getItem(pos))){
                saveMessageList(appServerMessages, true);
                // Connectivity here is checked through AppUtils.isNetworkAvailable, not
                // AppFeatureFlags.isOnline as in the per-tab methods.
                if (!AppUtils.isNetworkAvailable(context)) {
                    unsentAppReadIds.add(messageId);
                } else {
                    submitAppMessageRead(messageId);
                }
            }else {
                saveMessageList(inboxServerMessages, false);
                if (!AppUtils.isNetworkAvailable(context)) {
                    unsentUserReadIds.add(messageId);
                } else {
                    submitUserMessageRead(messageId);
                }
            }
        }
    }

    private void markInboxMessageRead(int first){
        // Inbox version of markAppMessageRead: the same once-only check, using inboxUnreadCount,
        // the inbox badge, and the user endpoint or the unsentUserReadIds queue.
        if(!inboxAdapter.getItem(first).isRead()) {
            inboxAdapter.getItem(first).setRead(true);
            TaggedLog.debug("scroll", "inbox " + first + " :" + inboxAdapter.getItem(first).isRead());
            inboxUnreadCount--;
            inboxUnreadText.setText("" + inboxUnreadCount);
            if (inboxUnreadCount == 0) {
                inboxUnreadText.setVisibility(View.INVISIBLE);
            }else{
                inboxUnreadText.setVisibility(View.VISIBLE);
            }
            decrementUnreadCount();

            if (!AppFeatureFlags.isOnline(context)) {
                unsentUserReadIds.add(inboxAdapter.getItem(first).getId());
            } else {
                submitUserMessageRead(inboxAdapter.getItem(first).getId());
            }
        }
    }

    private void sortByDateDesc(List<MessageInfo> messageList) {
        // Sorts in place by comparing rhs to lhs, so later dates come first. Example: dates 1, 3
        // and 2 March become 3, 2, 1 March. Only appAdapter is invalidated afterwards, which
        // matches the one caller, refreshMergedLists, sorting appMessages.
        Collections.sort(messageList, messageDateComparator =  new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo lhs, MessageInfo rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        appAdapter.notifyDataSetInvalidated();
    }



    private void submitAppMessageRead(int messageId){
        // Both callbacks are empty, so a failed send is neither retried nor queued. Only the
        // offline branches of the mark methods queue ids.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request= ObServiceContext.getInstance().requestSubmitAppMessageRead(StorageHelper.folderName, messageId);
        spiceManager.execute(request, new RequestListener<SubmitMessageReadCore>() {
            @Override
            public void onRequestSuccess(SubmitMessageReadCore submitMessageReadCore) {

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    private void submitUserMessageRead(int messageId){
        // The user id comes from the current session's account profile, so the session, account
        // and profile must all be present. Otherwise this works like submitAppMessageRead, with
        // empty callbacks.
        String userId=String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request= ObServiceContext.getInstance().requestSubmitUserMessageRead(StorageHelper.folderName,userId,messageId);
        spiceManager.execute(request, new RequestListener<SubmitMessageReadCore>() {
            @Override
            public void onRequestSuccess(SubmitMessageReadCore submitMessageReadCore) {

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    private void showInboxTab() {


        // Acts only from the app tab: a guest gets a login toast and stays put. Unlike the inbox
        // button handler, this sets the two text colours directly and leaves the radio buttons'
        // checked state unchanged.
        if (isAppTab) {
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                Toast.makeText(context, "Please login for this action.", Toast.LENGTH_SHORT).show();
                return;
            }
            appTabButton.setTextColor(Color.parseColor("#000000"));
            inboxTabButton.setTextColor(Color.parseColor("#ffff3b30"));
            tabSwitcher.showNext();
            isAppTab = false;

        }

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This runs before onCreateView, so reading the argument here lets the view setup see the
        // final autoDisplay value.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(getArguments()!=null){
            autoDisplay=getArguments().getBoolean(ARG_AUTO_DISPLAY);
        }
        // The no-title feature has to be requested before content is added to the window. The
        // animation style is written into the window's own attributes object.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = StyleIds.dialog_animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.message_dialog, parent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        tabSwitcher = (ViewSwitcher) view.findViewById(ViewIds.tab_switcher);

        appLoadingView = (RelativeLayout) view.findViewById(ViewIds.app_loading);
        inboxLoadingView = (RelativeLayout) view.findViewById(ViewIds.inbox_loading);
        appUnreadText = (TextView) view.findViewById(ViewIds.app_unread_count);
        inboxUnreadText = (TextView) view.findViewById(ViewIds.inbox_unread_count);


        // Both adapters must exist before setAdapter below. They read the message list fields that
        // later loads refill.
        createAppAdapter();
        createInboxAdapter();

        appListView = (ListView) view.findViewById(ViewIds.app_list);
        inboxListView = (ListView) view.findViewById(ViewIds.inbox_list);
        closeButton = (ImageView) view.findViewById(ViewIds.close_button);
        appListView.setAdapter(appAdapter);
        inboxListView.setAdapter(inboxAdapter);
         closeButton = (ImageView) view.findViewById(ViewIds.close_button);


        appSwipeRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.app_swipe_refresh);
        // Pull-to-refresh only redraws the current rows and stops the spinner; no request is made.
        appSwipeRefresh.setColorSchemeResources(android.R.color.holo_red_light);
        appSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                appAdapter.notifyDataSetChanged();
                appSwipeRefresh.setRefreshing(false);
            }
        });

        inboxSwipeRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.inbox_swipe_refresh);
        inboxSwipeRefresh.setColorSchemeResources(android.R.color.holo_red_light);
        inboxSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                appAdapter.notifyDataSetChanged();
                inboxSwipeRefresh.setRefreshing(false);
            }
        });

        // These read listeners are replaced by linkClickListener near the end of this method.
        appListView.setOnItemClickListener(readClickListener);
        inboxListView.setOnItemClickListener(readClickListener);

        RelativeLayout inboxTabStrip = (RelativeLayout) view.findViewById(ViewIds.tab_strip);

        // Auto-display uses only the app list, so the tab strip that switches to the inbox is
        // hidden.
        if (autoDisplay) {
            inboxTabStrip.setVisibility(View.GONE);





        }

        if (!autoDisplay) {

            // Outside auto-display a second inbox adapter is built and attached in place of the
            // first. It reads the same inboxMessages field, so no data is lost.
            createInboxAdapter();
            inboxListView.setAdapter(inboxAdapter);
            inboxListView.setOnItemClickListener(readClickListener);

        }

        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                // When scrolling stops after moving down, every row from the old first position
                // through the last visible one is marked; moving up marks nothing. Example: old
                // first 0 with rows 4 to 9 now visible marks rows 0 to 3, then 4 to 9. The app
                // list is cached whichever way it moved.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (previousAppFirstPosition < firstVisibleAppPosition) {
                        for (int i = previousAppFirstPosition; i < firstVisibleAppPosition; i++) {
                            markAppMessageRead(i);
                        }

                        for (int i = firstVisibleAppPosition; i <= lastVisibleAppPosition; i++) {
                            markAppMessageRead(i);
                        }
                    }
                    previousAppFirstPosition = firstVisibleAppPosition;
                    TaggedLog.debug("scroll", "mPreviousFirstVisiblePosition :" + previousAppFirstPosition);
                    TaggedLog.debug("scroll", "idle");
                    saveMessageList(appMessages, true);
                }
            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                final String nextId;
                final int lastVisibleItem;

                // Visible messages are marked as read while scrolling
                if (appInitialScrollPending) {

                    // The loop starts at the first position stored by the previous onScroll and
                    // runs through first + count, one past the last visible row; that index is
                    // skipped when it equals the list size. Example: 25 rows with rows 20 to 24
                    // visible runs i from 20 to 25 and skips 25.
                    if (appMessages.size() > 0) {
                        for (int i = firstVisibleAppPosition; i <= firstVisibleItem + visibleItemCount; i++) {
                            if(i!=appMessages.size()){
                                // For a registered user in auto-display the rows mix app and user
                                // messages, so markAutoReadMessage picks the endpoint per row.
                                // Every other case treats each row as an app message.
                                if(autoDisplay) {
                                    if (UserSessionManager.getInstance().getUserSession().isRegistered()) {

                                        markAutoReadMessage(i);

                                    } else {
                                        markAppMessageRead(i);
                                    }
                                }else {
                                    markAppMessageRead(i);
                                }
                            }
                        }
                    }
                    // "n" is the next-id value used until markAppDataReceived sees a non-empty
                    // page.
                    nextId = "n";
                } else {
                    // Once a page has arrived, an empty list returns here, before any paging and
                    // before the position fields below are updated.
                    if (appMessages.size() < 1) {
                        return;
                    }
                    // The next page starts after the last loaded row's id. Example: 25 rows ending
                    // with id 1040 give "1040".
                    nextId = String.valueOf(appAdapter.getItem(appMessages.size() - 1).getId());
                    TaggedLog.debug("scroll", "FromID : " + nextId);
                    if (appMessages.size() > 0) {
                        for (int i = firstVisibleAppPosition; i <= firstVisibleItem + visibleItemCount; i++) {
                            if(i!=appMessages.size()){
                                if(autoDisplay) {
                                    if (UserSessionManager.getInstance().getUserSession().isRegistered()) {

                                        markAutoReadMessage(i);

                                    } else {
                                        markAppMessageRead(i);
                                    }
                                }else {
                                    markAppMessageRead(i);
                                }
                            }
                        }
                    }

                }

                // first + count equals totalItemCount exactly when the last row is on screen.
                // Example: first 20, count 5, total 25 gives 25 and starts a load.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                // Paging starts only when the last visible row is the last row and no request is
                // in flight. isLoading is set true by every load, and it is cleared by a non-empty
                // page or a failed merged load, so an empty page or a failed app page stops further
                // app paging.
                if (lastVisibleItem != totalItemCount || isLoading) {
                } else if (!isLoading) {

                    if (!isLoadingMore) {
                        appLoadingView.setVisibility(View.VISIBLE);
                    }

                    // Without a start message, non-auto mode and guests page app messages with
                    // nextId. A registered user in auto-display gets the merged load, which works
                    // out its own cursors from the server lists and ignores nextId.
                    if(startMessageId==null) {
                        if (!autoDisplay || !UserSessionManager.getInstance().getUserSession().isRegistered()) {
                            loadMoreAppMessages(nextId, defaultCursor, PAGE_SIZE);
                        } else {
                            loadInitialMessages();
                        }
                    }else {
                        // With an app-tab start message, that one message is fetched with size 1,
                        // only once, because isLoadingMore then blocks repeats. An id of "0" loads
                        // nothing, and both returns also skip the position update below.
                        if(!openInbox){
                            if (startMessageId.equals("0")) {
                                return;
                            } else if (isLoadingMore) {
                                return;
                            }
                            loadMoreAppMessages(startMessageId, "0", 1);
                            isLoadingMore = true;
                        }else{
                            // With an inbox start message the app list fetches nothing and its
                            // spinner is hidden again.
                            appLoadingView.setVisibility(View.GONE);
                        }
                    }
                    TaggedLog.debug("scroll", "load");

                }

                // Stored after the checks above, so the idle handler and the next onScroll see the
                // range of this frame.
                firstVisibleAppPosition = firstVisibleItem;
                lastVisibleAppPosition = lastVisibleItem - 1;

                TaggedLog.debug("scroll", "mCurrentFirstVisiblePosition :" + firstVisibleAppPosition);
                TaggedLog.debug("scroll", "mLastInScreenPosition :" + lastVisibleAppPosition);

            }
        });

        inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                // Same idle marking as the app list. Here the second loop stops before
                // lastVisibleInboxPosition, so the last visible row is not marked by this handler.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (previousInboxFirstPosition < firstVisibleInboxPosition) {
                        for (int i = previousInboxFirstPosition; i < firstVisibleInboxPosition; i++) {
                            markInboxMessageRead(i);
                        }

                        for (int i = firstVisibleInboxPosition; i < lastVisibleInboxPosition; i++) {
                            markInboxMessageRead(i);
                        }
                    }
                    previousInboxFirstPosition = firstVisibleInboxPosition;
                    TaggedLog.debug("scroll", "mPreviousFirstVisiblePositionInbox :" + previousInboxFirstPosition);
                    TaggedLog.debug("scroll", "idle");
                    // Caches the inbox to the user-scoped preferences, which needs the session's
                    // account token.
                    saveMessageList(inboxMessages, false);
                }
            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                final String nextId;
                final int lastVisibleItem;

                if (inboxInitialScrollPending) {

                    // Unlike the app list, the inbox clears its pending flag itself once rows are
                    // present and have been marked.
                    if (inboxMessages.size() > 0) {
                        for (int i = firstVisibleInboxPosition; i <= firstVisibleItem + visibleItemCount; i++) {
                            if(i!=inboxMessages.size()){
                                markInboxMessageRead(i);
                            }
                        }
                        inboxInitialScrollPending = false;
                    }
                    // "n" (the first page) only while the inbox is empty, as on the app list
                    nextId = inboxInitialScrollPending ? "n" : String.valueOf(inboxAdapter.getItem(inboxMessages.size() - 1).getId());
                } else {
                    if (inboxMessages.size() < 1) {
                        return;
                    }
                    nextId = String.valueOf(inboxAdapter.getItem(inboxMessages.size() - 1).getId());


                }
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                // Inbox paging is gated by inboxExhausted, which is set while a page is requested
                // and stays set when it comes back empty or the request fails.
                if (lastVisibleItem != totalItemCount || inboxExhausted) {
                } else if (!inboxExhausted) {

                    if (!isLoadingMore) {
                        inboxLoadingView.setVisibility(View.VISIBLE);
                    }

                    // Without a start message only a registered user pages the inbox; for a guest
                    // no request is made.
                    if(startMessageId==null) {
                        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        } else {
                            loadMoreInboxMessages(nextId, "0", PAGE_SIZE, false);
                        }
                    }else {
                        // Mirrors the app branch: an inbox start message fetches one message once;
                        // otherwise the inbox spinner is hidden.
                        if(openInbox){
                            if (startMessageId.equals("0")) {
                                return;
                            } else if (isLoadingMore) {
                                return;
                            }
                            loadMoreInboxMessages(startMessageId, "0", 1, false);
                            isLoadingMore = true;
                        }else{
                            inboxLoadingView.setVisibility(View.GONE);
                        }
                    }
                    TaggedLog.debug("scroll", "loadInbox");

                }

                firstVisibleInboxPosition = firstVisibleItem;
                lastVisibleInboxPosition = lastVisibleItem - 1;

                TaggedLog.debug("scroll", "mCurrentFirstVisiblePositionInbox :" + firstVisibleInboxPosition);
                TaggedLog.debug("scroll", "mLastInScreenPositionInbox :" + lastVisibleInboxPosition);

            }
        });

        appTabButton = (RadioButton) view.findViewById(ViewIds.app_tab);
        appTabButton.setTextColor(getResources().getColor(ColorIds.tab_selected));
        inboxTabButton = (RadioButton) view.findViewById(ViewIds.inbox_tab);
        inboxTabButton.setTextColor(getResources().getColor(ColorIds.tab_unselected));

        // Goes back to the app child only when leaving the inbox, so isAppTab and the switcher
        // stay in step.
        appTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appTabButton.setChecked(true);
                inboxTabButton.setChecked(false);
                appTabButton.setTextColor(getResources().getColor(ColorIds.tab_selected));
                inboxTabButton.setTextColor(getResources().getColor(ColorIds.tab_unselected));
                if(!isAppTab) {
                    tabSwitcher.showPrevious();
                    isAppTab = true;
                }
            }
        });

        inboxTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inboxTabButton.setChecked(true);
                appTabButton.setChecked(false);
                inboxTabButton.setTextColor(getResources().getColor(ColorIds.tab_selected));
                appTabButton.setTextColor(getResources().getColor(ColorIds.tab_unselected));
                // For a guest only the toast follows; the switcher and isAppTab stay on the app
                // list.
                if(isAppTab) {
                    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        Toast.makeText(context, "Please login for this action.", Toast.LENGTH_SHORT).show();
                    }else {
                        tabSwitcher.showNext();
                        isAppTab = false;
                    }
                }
            }
        });




        // Set last, so these replace the read listeners attached above: a tap follows the message
        // link instead of sending a read mark.
        appListView.setOnItemClickListener(linkClickListener);
        inboxListView.setOnItemClickListener(linkClickListener);

        // openInbox comes from setOpenTarget, which must be called before this view is created to
        // have any effect here.
        if (openInbox) {
            showInboxTab();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade plays on the tapped button while dismiss starts at once.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                view.startAnimation(animation);
                MessageListDialog.this.dismiss();
            }
        });

        return view;
    }

    private void createAppAdapter(){
        // Created with an empty internal array, with getItem and getCount overridden to read
        // appMessages, so the field is the data source, not ArrayAdapter's own add or clear.
        // Replacing the field with a new list also works, because it is read on every call. Rows
        // reuse convertView when given, inflate the item layout otherwise, and are filled by
        // bindMessageView.
        appAdapter=new ArrayAdapter<MessageInfo>(context, 0) {

            @Override
            public MessageInfo getItem(int position) {
                return appMessages.get(position);
            }

            @Override
            public int getCount() {
                return appMessages.size();
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MessageInfo item = getItem(position);

                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.message_item, null);
                }

                bindMessageView(convertView, item);

                return convertView;
            }
        };
    }

    private void createInboxAdapter(){
        // Same scheme as createAppAdapter, reading inboxMessages; it may be called twice per view,
        // and the second adapter reads the same field.
        inboxAdapter=new ArrayAdapter<MessageInfo>(context, 0) {

            @Override
            public MessageInfo getItem(int position) {
                return inboxMessages.get(position);
            }

            @Override
            public int getCount() {
                return inboxMessages.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MessageInfo item = getItem(position);
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.message_item, null);
                }
                bindMessageView(convertView, item);

                return convertView;
            }
        };
    }

    private void decrementUnreadCount(){
        // Example: a source name of "7" sets the title to "6". There is no floor, so "0" gives
        // "-1", and a non-numeric value makes Integer.parseInt throw.
        int unreadCount=Integer.parseInt(unreadCounter.getSourceName());
        unreadCounter.setTitle(""+(unreadCount-1));
    }

    private List<MessageInfo> loadCachedAppMessages() {
        // Reads the same key that saveMessageList writes in app mode. A missing value or a parse
        // exception leaves the new empty list as the result.
        String cacheString = PreferenceHelper.getDefaultPreferences(context).getString("key_app_message", "");
        List<MessageInfo> messageList = new ArrayList<MessageInfo>();
        if (!cacheString.isEmpty()) {
            final Gson gson = new Gson();
            final Type type = new TypeToken<List<MessageInfo>>() {}.getType();
            try {
                messageList = gson.fromJson(cacheString, type);
            } catch (Exception ex) {
            }
            TaggedLog.debug("database", "get app message from SharedPreferences in dialog");
        }
        return messageList;
    }

    private List<Integer> loadOfflineAppReadIds() {
        // Reads the app read ids that saveOfflineReadIds stores; submitOfflineReads sends them.
        String cacheString = PreferenceHelper.getDefaultPreferences(context).getString("key_offline_app_message", "");
        List<Integer> idList = new ArrayList<Integer>();
        if (!cacheString.isEmpty()) {
            final Gson gson = new Gson();
            final Type type = new TypeToken<List<Integer>>() {}.getType();
            try {
                idList = gson.fromJson(cacheString, type);
            } catch (Exception ex) {
            }
            TaggedLog.debug("database", "get offline app message from SharedPreferences in dialog");
        }
        return idList;
    }

    private List<Integer> loadOfflineUserReadIds() {
        // User-scoped preferences are looked up by the session's user key, so a signed-in account
        // with a token is required.
        String cacheString = PreferenceHelper.getUserPreferences(context, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey()).getString("key_offline_user_message", "");
        List<Integer> idList = new ArrayList<Integer>();
        if (!cacheString.isEmpty()) {
            final Gson gson = new Gson();
            final Type type = new TypeToken<List<Integer>>() {}.getType();
            try {
                idList = gson.fromJson(cacheString, type);
            } catch (Exception ex) {
            }
            TaggedLog.debug("database", "get offline user message from SharedPreferences in dialog");
        }
        return idList;
    }

    private List<MessageInfo> loadCachedUserMessages() {
        // Reads the user cache that saveMessageList writes in user mode; inbox load failures fall
        // back to this list.
        String cacheString = PreferenceHelper.getUserPreferences(context, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey()).getString("key_user_message", "");
        List<MessageInfo> messageList = new ArrayList<MessageInfo>();
        if (!cacheString.isEmpty()) {
            final Gson gson = new Gson();
            final Type type = new TypeToken<List<MessageInfo>>() {}.getType();
            try {
                messageList = gson.fromJson(cacheString, type);
            } catch (Exception ex) {
            }
            TaggedLog.debug("database", "get user message from SharedPreferences in dialog");
        }
        return messageList;
    }

    // Loads the next page of app messages, then of user messages, and merges both into the app list
    private void loadInitialMessages() {

        // Each list's cursor is the id of the last message received for it, or "n" before its
        // first page. Example: appServerMessages ending with id 880 asks for app messages after
        // "880".
        String nextId;
        if(appServerMessages.size()!=0){
            nextId=String.valueOf(appServerMessages.get(appServerMessages.size() - 1).getId());
        }else{
            nextId="n";
        }
        // isLoading blocks the scroll trigger until both chained requests finish. The app request
        // here asks for a fixed 25 messages from the data file name folder.
        isLoading=true;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request=ObServiceContext.getInstance().requestMessageInfo(AppConfig.getInstance().getDataFileName(), nextId, defaultCursor, 25, autoDisplay);
        spiceManager.execute(request, new RequestListener<GetMessageCore>() {
            @Override
            public void onRequestSuccess(GetMessageCore getMessageCore) {
                // The user request is sent only after the app request succeeds. So an app failure
                // hides the spinner without merging, and the inbox list is left unchanged.
                markAppDataReceived(getMessageCore);
                List<MessageInfo> ls = ((ListMessageInfo)getMessageCore.getData()).getList();
                for (MessageInfo msg : ls) {
                    if (!msg.isRead()) appUnreadCount++;
                }
                appServerMessages.addAll(((ListMessageInfo)getMessageCore.getData()).getList());

                String inboxNextId;
                if (inboxServerMessages.size() != 0) {
                    inboxNextId = String.valueOf(inboxServerMessages.get(inboxServerMessages.size() - 1).getId());
                } else {
                    inboxNextId = "n";
                }


                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest inboxRequest = ObServiceContext.getInstance().requestUserMessageInfo(AppConfig.getInstance().getDataFileName(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId()), inboxNextId, defaultCursor, PAGE_SIZE, autoDisplay);
                spiceManager.execute(inboxRequest, new RequestListener<GetMessageCore>() {
                    @Override
                    public void onRequestSuccess(GetMessageCore getMessageCore) {
                        markAppDataReceived(getMessageCore);
                        List<MessageInfo> ls ;

                        // An empty user page keeps isLoading set, which stops further merged loads
                        // even if app pages remain. The user page is still merged.
                        if(((ListMessageInfo)getMessageCore.getData()).getList().size()>0) {
                            isLoading=false;
                        }else{
                            isLoading=true;
                        }
                            ls = ((ListMessageInfo)getMessageCore.getData()).getList();
                            for (MessageInfo msg : ls) {
                                if (!msg.isRead()) inboxUnreadCount++;
                            }
                            inboxServerMessages.addAll(((ListMessageInfo)getMessageCore.getData()).getList());
                        refreshMergedLists();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // When the user request fails, the app page already received is still
                        // merged in.
                        isLoading=false;
                        refreshMergedLists();
                    }
                });
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                isLoading=false;
                appLoadingView.setVisibility(View.GONE);
            }
        });
    }

    private void loadMoreAppMessages(String currentAppId, String cursor, int size) {
        String nextId=currentAppId;
        // Plain app paging. The existing scroll comment describes how isLoading gates it. The
        // folder comes from StorageHelper, and the cursor and size come from the caller.
        isLoading=true;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request= ObServiceContext.getInstance().requestMessageInfo(StorageHelper.folderName, nextId,cursor,size,autoDisplay);
        spiceManager.execute(request, new RequestListener<GetMessageCore>() {
            @Override
            public void onRequestSuccess(GetMessageCore getMessageCore) {
                markAppDataReceived(getMessageCore);
                if(((ListMessageInfo)getMessageCore.getData()).getList().size()>0) {
                    isLoading=false;
                }
                appLoadingView.setVisibility(View.GONE);
                // After appending, the tab badge shows appUnreadCount. The shared total is reset
                // to the sum of both tab counts, replacing any decrements made through
                // decrementUnreadCount. Example: 3 unread app and 2 unread inbox messages set it
                // to "5".
                appMessages.addAll(((ListMessageInfo)getMessageCore.getData()).getList());
                appAdapter.notifyDataSetChanged();
                List<MessageInfo> ls = ((ListMessageInfo)getMessageCore.getData()).getList();
                for (MessageInfo msg : ls) {
                    if (!msg.isRead()) appUnreadCount++;
                }
                appUnreadText.setText("" + appUnreadCount);
                if(appUnreadCount==0){
                    appUnreadText.setVisibility(View.INVISIBLE);
                }else{
                    appUnreadText.setVisibility(View.VISIBLE);
                }
                unreadCounter.setTitle("" + (appUnreadCount + inboxUnreadCount));
                saveMessageList(appMessages, true);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the list is replaced by the cached copy, a new list object, which the
                // adapter picks up because it reads the field.
                appMessages =loadCachedAppMessages();
                appAdapter.notifyDataSetChanged();
                isLoading=true;
                appLoadingView.setVisibility(View.GONE);
            }
        });
    }

    private void loadMoreInboxMessages(String nextId, String cursor, int size, boolean autoRead) {
        // autoRead is passed through to the request unchanged. The user id is read from the
        // session profile, as in submitUserMessageRead.
        String userId=String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        inboxExhausted=true;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request= ObServiceContext.getInstance().requestUserMessageInfo(StorageHelper.folderName,userId,nextId,cursor,size,autoRead);
        spiceManager.execute(request, new RequestListener<GetMessageCore>() {
            @Override
            public void onRequestSuccess(GetMessageCore getMessageCore) {
                if(((ListMessageInfo)getMessageCore.getData()).getList().size()>0) {
                    inboxExhausted=false;
                }else{
                    inboxExhausted=true;
                }
                inboxLoadingView.setVisibility(View.GONE);
                // Appended rows are cached before the adapter redraws; then the counts and badges
                // update as on the app path.
                inboxMessages.addAll(((ListMessageInfo)getMessageCore.getData()).getList());
                saveMessageList(inboxMessages,false);
                inboxAdapter.notifyDataSetChanged();
                List<MessageInfo> ls = ((ListMessageInfo)getMessageCore.getData()).getList();
                for (MessageInfo msg : ls) {
                    if (!msg.isRead()) inboxUnreadCount++;
                }
                unreadCounter.setTitle("" + (appUnreadCount + inboxUnreadCount));
                inboxUnreadText.setText("" + inboxUnreadCount);
                if(inboxUnreadCount==0){
                    inboxUnreadText.setVisibility(View.INVISIBLE);
                }else{
                    inboxUnreadText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the inbox shows the cached user list in place of the current one.
                inboxMessages=loadCachedUserMessages();
                inboxAdapter.notifyDataSetChanged();
                inboxExhausted=true;
                inboxLoadingView.setVisibility(View.GONE);
            }
        });
    }

    // Sends the read marks that were stored while offline
    private void submitOfflineReads(){
        // Stored id lists are read here but not cleared; they change only when onDismiss writes
        // the in-memory queues. User ids are sent only for a registered session.
        List<Integer> offAppIdList=loadOfflineAppReadIds();
        if(offAppIdList.size()>0){
            for(int i:offAppIdList){
                submitAppMessageRead(i);
            }
        }
        if(UserSessionManager.getInstance().getUserSession().isRegistered()){
            List<Integer> offUserIdList=loadOfflineUserReadIds();
            if(offUserIdList.size()>0){
                for(int i:offUserIdList){
                    submitUserMessageRead(i);
                }
            }
        }
    }

    private void saveMessageList(List<MessageInfo> messageArray,boolean mode) {

        final Gson gson = new Gson();
        final String cacheString = gson.toJson(messageArray);
        // mode true writes the app cache to default preferences, false writes the user cache to
        // the signed-in user's preferences. commit writes synchronously on the calling thread.
        if(mode) {
            PreferenceHelper.getDefaultPreferences(context).edit().putString("key_app_message", cacheString).commit();
        }else{
            PreferenceHelper.getUserPreferences(context, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey()).edit().putString("key_user_message", cacheString).commit();
        }
        TaggedLog.debug("database", "save messageInfo in dialog");
    }

    private void saveOfflineReadIds(List<Integer> unreadIdArray,boolean mode) {

        final Gson gson = new Gson();
        final String cacheString = gson.toJson(unreadIdArray);
        // Uses the same two keys and the same mode rule as the loadOffline methods, so a true call
        // pairs with loadOfflineAppReadIds.
        if(mode) {
            PreferenceHelper.getDefaultPreferences(context).edit().putString("key_offline_app_message", cacheString).commit();
        }else{
            PreferenceHelper.getUserPreferences(context, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey()).edit().putString("key_offline_user_message", cacheString).commit();
        }
        TaggedLog.debug("database", "save offline id message in dialog");
    }



    private void markAppDataReceived(GetMessageCore getMessageCore) {
        // A one-way switch: once a non-empty page arrives, appInitialScrollPending stays false.
        // Null data leaves it unchanged, and the cast requires the data to be a ListMessageInfo.
        if (appInitialScrollPending && getMessageCore.getData() != null && ((ListMessageInfo)getMessageCore.getData()).getList().size() > 0) {
            appInitialScrollPending = false;
        }
    }

    private void bindMessageView(final View parent, final MessageInfo info) {
        ImageView imageView = (ImageView) parent.findViewById(ViewIds.message_image);
        final FrameLayout layoutImage = (FrameLayout) parent.findViewById(ViewIds.image_container);
        final ImageView noImageView= (ImageView)parent.findViewById(ViewIds.no_image);
        TextView titleTextView = (TextView) parent.findViewById(ViewIds.title_text);
        TextView subtitleTextView = (TextView) parent.findViewById(ViewIds.subtitle_text);
        TextView txtDetail = (TextView) parent.findViewById(ViewIds.detail_text);
        TextView timestampTextView = (TextView) parent.findViewById(ViewIds.date_text);

        // Without an image URL the placeholder is shown. With one, the shared loader fetches the
        // image, and ImageAutoSizeListener receives this fragment, the message, the container and
        // the image view.
        if(info.getImageUrl()==null){
            noImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            if(info.getTitle() != null){
                titleTextView.setText(info.getTitle());
            }
        }else{
            imageView.setVisibility(View.VISIBLE);
            noImageView.setVisibility(View.GONE);

            if(info.getTitle() != null){
                titleTextView.setText(info.getTitle());
            }


            imageLoader.displayImage(info.getImageUrl(), imageView, imageOptions, new ImageAutoSizeListener(this,info, layoutImage, imageView));


        }

        // Each text is set only when its value is non-null, so a reused row keeps the previous
        // message's text wherever the new value is null.
        if (info.getSubtitle() != null) {
            subtitleTextView.setText(info.getSubtitle());
        }

        if (info.getBody() != null) {
            txtDetail.setText(info.getBody());
        }

        if (info.getDate() != null) {
            timestampTextView.setText(DateUtils2.formatDate(DateUtils2.DISPLAY_FORMAT, info.getDate()));
        }
    }

    // Merges app and user messages into the app list, newest first
    private void refreshMergedLists() {
        // Rebuilt from both server lists on every call, so the merged list reflects every page
        // received so far without repeating earlier merges.
        appMessages.clear();
        appMessages.addAll(appServerMessages);
        appMessages.addAll(inboxServerMessages);
        sortByDateDesc(appMessages);
        appLoadingView.setVisibility(View.GONE);
    }

    // Places invisible clickable areas over the image for each of its links, scaled to the shown size
    final void addImageLinkOverlays(final Bitmap newBitmap, int height, int width, final FrameLayout layoutImage, ImageView targetImageView, final MessageInfo info) {
        // Clears the container and adds the image back first, so overlays left by an earlier
        // message in a reused row are removed.
        layoutImage.removeAllViews();
        layoutImage.addView(targetImageView);

        final float originalWidth = newBitmap.getWidth();
        final float originalHeight = newBitmap.getHeight();

        // The scale factors map bitmap pixels to the shown size. Example: a 1000 by 500 bitmap
        // shown at 500 by 250 gives 0.5 each way, so a link at 200, 100 sized 300 by 100 becomes
        // an area at 100, 50 sized 150 by 50.
        final float multiplierX = width / originalWidth;
        final float multiplierY = height / originalHeight;

        // getImageLinks must return a list, since it is iterated directly; an empty list adds no
        // areas.
        for (final MessageMappingInfo mappingInfo : info.getImageLinks()) {
            View view = new View(getActivity());
            final float left = mappingInfo.getLeft();
            final float top = mappingInfo.getTop();
            final float measuredWidth = mappingInfo.getWidth();
            final float measuredHeight = mappingInfo.getHeight();

            view.setVisibility(View.VISIBLE);
            // Alpha zero hides the area while VISIBLE keeps it clickable over the image.
            view.setAlpha(0.0f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (measuredWidth * multiplierX), (int) (measuredHeight * multiplierY));
            view.setLayoutParams(params);
            view.setX(multiplierX * left);
            view.setY(multiplierY * top);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the area's link through DeepLinkHandler as book content, using this
                    // fragment's activity and spice manager.
                    DeepLinkHandler.openWidgets(mappingInfo.getLinkUrl(), null, 0, getActivity(), spiceManager, ContentType.BOOK.getIntValue(),false);
                }
            });

            layoutImage.addView(view);
        }
    }

    @Override
    protected String getScreenName() {
        return "messages";
    }

    @Override
    protected void onRootLayoutCreated() {

    }


    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        // Offline read marks are resent on every start, unless a single start message is being
        // shown.
        if(startMessageId==null) {
            submitOfflineReads();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void update(final Observable observable, final Object o) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        TaggedLog.debug("msg_dissmiss","dismiss");
        // Lists and queued ids are saved only outside auto-display. The user-side data is saved
        // only for a registered session, since it needs the user key.
        if(!autoDisplay) {
            saveMessageList(appMessages, true);
            saveOfflineReadIds(unsentAppReadIds, true);
            if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                saveMessageList(inboxMessages, false);
                saveOfflineReadIds(unsentUserReadIds, false);
            }
        }
        super.onDismiss(dialog);
    }



    @Override
    public int show(final FragmentTransaction manager, final String tag) {
        // On phones a frameless fullscreen theme is applied. setStyle has to run before the dialog
        // is created, which showing it triggers.
        if (!AppFeatureFlags.IS_TABLET) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        }
        return super.show(manager, tag);
    }

    @Override
    public void show(final FragmentManager transaction, final String tag) {
        // Same phone styling for the FragmentManager overload.
        if (!AppFeatureFlags.IS_TABLET) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        }
        super.show(transaction, tag);
    }

    public void setOpenTarget(boolean showInbox,String startId) {
        // onCreateView and the scroll listeners read both values, so they must be set before the
        // dialog is shown. A null startId keeps normal paging, and "0" loads nothing.
        startMessageId = startId;
        openInbox = showInbox;
    }

    public void setUnreadCounter(TabCallbacks unreadCounter){
        // Replaces the callbacks used for the shared unread total and for link taps.
        this.unreadCounter = unreadCounter;
    }
}
