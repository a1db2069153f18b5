/*
 * Holds per-user request state for the library service: the username, account type and new-session
 * marker given at construction, a set of boolean flags, and caches of loader objects. Most load*
 * methods ask the app-wide service client (AppContext.getInstance().getServiceClient()) to build a
 * TaskRequest and pass it to execute or executeList. Those two attach a listener that forwards the
 * LoadResult to the caller's callback, then start the task. The get* lookups search their list in
 * order and create and keep a new entry on a miss, so repeated calls with the same key return the
 * same object for the life of this manager.
 */
package melnevex.lib.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.localbook.LocalShelfCache;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class ApiRequestManager
{
    /**
     * Cache searched by getIssue, keyed by issue code; entries are added on a miss and never
     * removed here.
     */
    private List<IssuePageSource> issues = new ArrayList<IssuePageSource>();
    /**
     * Cache searched by getCategory through EpubInfoProvider.matchesIssue.
     */
    private List<EpubInfoProvider> categories = new ArrayList<EpubInfoProvider>();
    /**
     * Cache searched by getAuthor, keyed by subscription id.
     */
    private List<SubscriptionLoader> authors = new ArrayList<SubscriptionLoader>();
    /**
     * Cache searched by getBook, keyed only by issue code.
     */
    private List<PreviewListLoader> books = new ArrayList<PreviewListLoader>();
    /**
     * Cache searched by getItem, matched through ShopbookCategoryLoader.isSameQuery.
     */
    private List<ShopbookCategoryLoader> items = new ArrayList<ShopbookCategoryLoader>();
    
    private PaysbuyApi configStore;
    /**
     * Fixed table of five entries: indexes 0 and 1 are "remove" entries, indexes 2 to 4 are
     * "complete" entries. Only getRemoveAction and getCompleteAction read it, so the index mapping
     * in those methods depends on this order.
     */
    private LocalShelfCache[] actionTypes = {new LocalShelfCache(0,"remove"),new LocalShelfCache(1,"remove"),new LocalShelfCache(0,"complete"),
            new LocalShelfCache(1,"complete"),new LocalShelfCache(3,"complete")};
    /**
     * Created on first call to getSession, then reused.
     */
    private BookSampleCache session;
    /**
     * getSubscriptions returns this same list, so changes made by callers are seen by
     * findSubscription and cleared by clearSubscriptions.
     */
    private List<UserSubscriptionInfo> subscriptions;
    private AccountInfoLoader sessionInfo;
    private AppContext app;
    private boolean newSession;
    private int accountType;
    private String username;
    /**
     * Every flag starts false; each setFlag* method except setFlagA can only set its flag to true,
     * and nothing here resets them.
     */
    private RequestFlags flags;
    /**
     * Set by markDirty and read by isDirty; nothing here sets it back to false.
     */
    private boolean dirty;
    
    public ApiRequestManager(AppContext app, String username,int accountType,boolean newSession)
    {
        subscriptions = new ArrayList<UserSubscriptionInfo>();
        sessionInfo = new AccountInfoLoader();
        this.flags = new RequestFlags();
        this.app = app;
        this.username = username;
        this.accountType = accountType;
        this.newSession = newSession;
        flags = new RequestFlags();
    }
    
    /**
     * Sets flagC to true; there is no way here to clear it.
     */
    public void setFlagC()
    {
        this.flags.flagC = true;
    }
    
    public void setFlagD()
    {
        this.flags.flagD = true;
    }
    
    public void setFlagB()
    {
        this.flags.flagB = true;
    }
    
    @Deprecated
    public void loadAccount(Context context,Callback<AccountInfo> callback)
    {
        // Takes the AccountInfoLoader from the manager held by
        // AppContext.getInstance().getApiRequest(), not from this object's sessionInfo field.
        AccountInfoLoader accountService = AppContext.getInstance().getApiRequest().getSessionInfo();
        TaskRequest<AccountInfo> taskRequest = accountService.createRequest(accountService.load());
        execute(context,callback,"",taskRequest);
    }

    /**
     * Wraps the caller's callback in a RequestCallback; a null callback means the result is
     * dropped, and cancellation reports nothing to the caller.
     */
    public <E> void execute(Context context,final Callback<E> callback,String id,TaskRequest<E> task)
    {
        task.setListener(new RequestCallback<E>() {
            @Override
            public void onResult(LoadResult<E> result) {
                if(callback != null)
                {
                    callback.onResult(result);
                }
            }
            @Override
            public void onCancelled() {

            }
        });
        // The listener is set before start so a task that finishes quickly still has somewhere to
        // deliver its result.
        task.start(context);
    }

    /**
     * Same flow as execute, for tasks whose result is a list.
     */
    public <E> void executeList(Context context,final ListCallback<E> callback,String id,TaskRequest<List<E>> task)
    {
        task.setListener(new RequestCallback<List<E>>() {
            @Override
            public void onResult(LoadResult<List<E>> result) {
                if(callback != null)
                {
                    callback.onResult(result);
                }
            }
            @Override
            public void onCancelled() {

            }
        });
        task.start(context);
    }
    
    /**
     * Fetches the synced bookmarks for the given code as a list.
     */
    public void loadSyncBookmarks(Context contex,ListCallback<UserSyncBookMarkInfo> callback,String code)
    {
        executeList(contex, callback, code,AppContext.getInstance().getServiceClient().getSyncBookMarkInfo(code));
    }
    
    /**
     * Fetches the synced last page for the given code.
     */
    public void loadSyncLastPage(Context context,Callback<UserSyncLastPageInfo> callback,String code)
    {
        execute(context, callback, code,AppContext.getInstance().getServiceClient().getSyncLastPageInfo(code));
    }
    
    public void loadWishListItem(Context context,Callback<UserWishListInfo> callback,String id,int orderId)
    {
        // The request is built by removeUserSyncBookMark(orderId); id is only passed on to
        // execute.
        execute(context, callback, id, AppContext.getInstance().getServiceClient().removeUserSyncBookMark(orderId));
    }
    
    @Deprecated
    public void loadWishLists(Context context,Callback<UserWishListInfo> callback,String id)
    {
        // Sends the request built by removeUserWishBook(id).
        execute(context, callback, id, AppContext.getInstance().getServiceClient().removeUserWishBook(id));
    }
    
    @Deprecated
    public void loadWishListDetails(Context context,Callback<UserWishListInfo> callback,String id)
    {
        // Sends the request built by removeUserWishMagazine(id).
        execute(context, callback, id, AppContext.getInstance().getServiceClient().removeUserWishMagazine(id));
    }
    
    @Deprecated
    public void loadFollowing(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        // This and the three methods after it send submitUserFollowAuthor,
        // submitUserFollowMagazineCategory, submitUserFollowBookCategory and
        // submitUserFollowPublisher, each with id and issueDisplayOrder.
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitUserFollowAuthor(id,issueDisplayOrder));
    }
    
    @Deprecated
    public void loadFollowers(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitUserFollowMagazineCategory(id, issueDisplayOrder));
    }
    
    @Deprecated
    public void loadFollowStatus(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitUserFollowBookCategory(id, issueDisplayOrder));
    }
    
    @Deprecated
    public void loadFollowCount(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitUserFollowPublisher(id, issueDisplayOrder));
    }
    
    public void loadWishListPage(Context context,Callback<UserWishListInfo> callback,String id,int issuedisplay,int bookMarkId,int pageNumber,String description)
    {
        // Sends submitSyncBookMark with all five values in the order received.
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitSyncBookMark(id, issuedisplay, bookMarkId, pageNumber, description));
    }
    
    public void loadWishListCount(Context context,Callback<UserWishListInfo> callback,String id,int issueDisplayOrder)
    {
        // Sends submitSyncLastPage with id and issueDisplayOrder.
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitSyncLastPage(id, issueDisplayOrder));
    }
    
    public void loadUnfollowAuthor(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        // This and the three methods after it send the unfollow request for author, magazine
        // category, book category and publisher, each with id and issueDisplayOrder.
        execute(context, callback, id, AppContext.getInstance().getServiceClient().unfollowAuthor(id, issueDisplayOrder));
    }
    
    public void loadFollowList(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        execute(context, callback, id, AppContext.getInstance().getServiceClient().unfollowMagazineCategory(id, issueDisplayOrder));
    }
    
    public void loadFollowNames(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        execute(context, callback, id, AppContext.getInstance().getServiceClient().unfollowBookCategory(id, issueDisplayOrder));
    }
    
    public void loadFollowData(Context context,Callback<UserFollowInfo> callback,String id,int issueDisplayOrder)
    {
        execute(context, callback, id, AppContext.getInstance().getServiceClient().unfollowPublisher(id, issueDisplayOrder));
    }
    
    @Deprecated
    public void loadWishListLegacy(Context context,Callback<UserWishListInfo> callback,String id)
    {
        // Sends submitUserWishBook(id); the next method sends submitUserWishMagazine(id).
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitUserWishBook(id));
    }
    
    @Deprecated
    public void loadWishListBySession(Context context,Callback<UserWishListInfo> callback,String id)
    {
        execute(context, callback, id, AppContext.getInstance().getServiceClient().submitUserWishMagazine(id));
    }
    
    public void markDirty()
    {
        dirty = true;
    }
    
    /**
     * The only flag setter that takes a value, so flagA is the only flag that can be cleared
     * again.
     */
    public void setFlagA(boolean value)
    {
        flags.flagA = value;
    }

    public void setFlagI()
    {
        flags.flagI = true;
    }

    public void setFlagE()
    {
        flags.flagE = true;
    }
    
    public void setFlagF()
    {
        flags.flagF = true;
    }
    
    /**
     * Records in flagG that the book sample has been loaded; isBookSampleLoaded reads it back.
     */
    public void markBookSampleLoaded()
    {
        flags.flagG = true;
    }

    public boolean isBookSampleLoaded()
    {
        return flags.flagG;
    }

    public void clearSubscriptions()
    {
        subscriptions.clear();
    }

    public AccountInfoLoader getSessionInfo()
    {
        return sessionInfo;
    }

    /**
     * Compares the task's issue code with each cached source's getIssueCode2(). Example: a second
     * call with a task for the same issue code returns the source created by the first call, not a
     * new one.
     */
    public IssuePageSource getIssue(PListLoader task)
    {
        int count = this.issues.size();
        IssuePageSource source = null;
        for(int index = 0 ; index < count ; index ++)
        {
            source = this.issues.get(index);
            if(task.getIssue().getIssueCode().equals(source.getIssueCode2()))
                return source;
        }
        source = new IssuePageSource(task);
        this.issues.add(source);
        return source;
    }
    
    /**
     * Returns the first cached provider whose matchesIssue accepts the given issue, otherwise
     * creates one for it and caches it.
     */
    public EpubInfoProvider getCategory(IssueInfo category)
    {
        int count = this.categories.size();
        EpubInfoProvider infoProvider;
        for(int index = 0 ; index < count ; index++)
        {
            infoProvider = this.categories.get(index);
            if(infoProvider.matchesIssue(category))
                return infoProvider;
        }
        infoProvider = new EpubInfoProvider(category);
        this.categories.add(infoProvider);
        return infoProvider;
    }
    
    /**
     * Lazy creation: the first call builds the cache and later calls return the same instance.
     */
    public BookSampleCache getSession()
    {
        if(session == null)
        {
            session = new BookSampleCache();
        }
        return session;
    }
    
    public List<UserSubscriptionInfo> getSubscriptions()
    {
        return this.subscriptions;
    }
    
    /**
     * Maps the type to one of the three "complete" entries. Example: 0 and 2 give the entry built
     * with (0,"complete"), 3 gives (3,"complete"), and any other value, such as 1 or -5, gives
     * (1,"complete").
     */
    public LocalShelfCache getCompleteAction(int actionType)
    {
        if(actionType == 0 || actionType == 2)
        {
            return this.actionTypes[2];
        }
        else if(actionType == 3)
        {
            return this.actionTypes[4];
        }
        else
        {
            return this.actionTypes[3];
        }
    }
    
    public LocalShelfCache getRemoveAction(int actionType)
    {
        // Example: 0 gives the entry built with (0,"remove"); every other value gives
        // (1,"remove").
        return actionType == 0 ? this.actionTypes[0] : this.actionTypes[1];
    }
    
    /**
     * Matches on issueCode alone, so description and orientation take effect only when the loader
     * is first created; a later call with the same code but a different orientation returns the
     * earlier loader unchanged.
     */
    public PreviewListLoader getBook(String issueCode,String description,int orientation)
    {
        int count = this.books.size();
        PreviewListLoader task = null;
        for(int index = 0 ; index < count ; index ++)
        {
            task = this.books.get(index);
            if(issueCode.equals(task.getIssueCode()))
                return task;
        }
        task = new PreviewListLoader(issueCode,description,orientation);
        this.books.add(task);
        return task;  
    }
    
    public ShopbookCategoryLoader getItem(String category,String description,int startIndex,int pageSize)
    {
        // The new loader serves as both the search key and the value stored on a miss; on a hit it
        // is discarded and the cached loader is returned.
        ShopbookCategoryLoader query = new ShopbookCategoryLoader(category,description,startIndex,pageSize);
        int count = this.items.size();
        ShopbookCategoryLoader task;
        for(int index = 0 ; index < count ; index ++)
        {
            task = this.items.get(index);
            if(task.isSameQuery(query) == true)
                return task;
        }
        this.items.add(query);
        return query;
    }
    
    /**
     * Looks up by comparing description with each loader's subscription id and creates a new
     * loader with that id on a miss.
     */
    public SubscriptionLoader getAuthor(String description)
    {
        int count = this.authors.size();
        SubscriptionLoader task;
        for(int index = 0 ; index < count ; index ++)
        {
            task = this.authors.get(index);
            if(description.equals(task.getSubscriptionId()))
                return task;
        }
        task = new SubscriptionLoader(description);
        this.authors.add(task);
        return task;
    }
    
    public int getAccountType()
    {
        return this.accountType;
    }
    
    public String getUsername()
    {
        return username;
    }
    
    @Deprecated
    public UserSubscriptionInfo findSubscription(String targetId)
    {
        int count = this.subscriptions.size();
        for(int index = 0 ; index < count ; index ++)
        {
            UserSubscriptionInfo subscriptionInfo = this.subscriptions.get(index);
            if(targetId.equals(subscriptionInfo.getMagazineCode()))
                return subscriptionInfo;
        }
        return null;
    }
    
    public boolean isFlagE()
    {
        return flags.flagE;
    }
    
    public boolean isFlagF()
    {
        return flags.flagF;
    }
    
    public boolean isDirty()
    {
        return dirty;
    }
    
    public boolean isFlagC()
    {
        return flags.flagC;
    }
    
    public boolean isFlagD()
    {
        return flags.flagD;
    }
    
    public boolean isFlagB()
    {
        return flags.flagB;
    }
    
    public boolean isFlagA()
    {
        return flags.flagA;
    }
    
    /**
     * Any username other than "d" or a case-insensitive "guest" counts as logged in; a null
     * username throws inside the try and gives false.
     */
    public boolean isLoggedIn()
    {
        try
        {
            String str = username;
            boolean flag = false;
            if(!str.equals("d") && !username.toLowerCase().equals("guest"))
            {
                flag = true;
            }
            return flag;
        }
        catch(Exception ex)
        {
            
        }
        
        return false;
    }
    
    public boolean isFlagI()
    {
        return flags.flagI;
    }
    
    public boolean isNewSession()
    {
        return newSession;
    }
    
    /**
     * Plain holder for the boolean flags read and written through the manager's setters and
     * getters.
     */
    private class RequestFlags
    {
        boolean flagA;
        boolean flagB;
        boolean flagC;
        boolean flagD;
        boolean flagE;
        boolean flagF;
        boolean flagG;
        boolean flagH;
        boolean flagI;
        
        /**
         * All flags start false.
         */
        public RequestFlags()
        {
            this.flagA = false;
            this.flagB = false;
            this.flagC = false;
            this.flagD = false;
            this.flagE = false;
            this.flagF = false;
            this.flagG = false;
            this.flagH = false;
            this.flagI = false;
        }
    }
    
    /**
     * Receives the LoadResult of a single-value request started through execute.
     */
    public static interface Callback<T>
    {
        public void onResult(LoadResult<T> result);
    }
    
    /**
     * Receives the LoadResult of a list request started through executeList.
     */
    public static interface ListCallback<T>
    {
        public void onResult(LoadResult<List<T>> result);
    }
}
