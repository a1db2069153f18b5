/*
 * Records one step of a purchase flow as a row stored locally through ORMLite, then sent to the
 * server. A caller builds an entry with with(), passing the content, the product id and an
 * ActionCode. logToServer() or logResponseToServer() then stamps the time and a sequence index,
 * saves the row and sends it through the RoboSpice manager. On a successful server reply, the row
 * is marked as logged and saved again. The static ORDER_INDEX counter is shared by every entry, so
 * steps must be logged in the order they happen, starting with the buy-button click.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.Serializable;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.inapp.PurchaseInfoInAppBilling;
import melnevex.lib.data.interfaces.HelpShiftDebug;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.purchase.options.content.ContentInfo;

@DatabaseTable(tableName = "UserPurchaseLogInfo")
public class UserPurchaseLogInfo extends PurchaseInfoInAppBilling implements Serializable, HelpShiftDebug
{
    /**
     * Each new entry starts with this placeholder time until logToServer() replaces it with the
     * current time.
     */
    private static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

    /**
     * The purchase steps an entry can record. Each constant's string equals its name and is what
     * gets stored in actionCode. USER_CLICK_BUY_BUTTON is the only step that resets the order
     * counter.
     */
    public enum ActionCode
    {
        USER_CLICK_BUY_BUTTON("USER_CLICK_BUY_BUTTON"),
        BEFORE_CANPURCHASE("BEFORE_CANPURCHASE"),
        RESPONSE_CANPURCHASE("RESPONSE_CANPURCHASE"),
        BEFORE_REQUEST_PURCHASE_PLAYSTORE("BEFORE_REQUEST_PURCHASE_PLAYSTORE"),
        RESPONSE_FROM_PLAYSTORE("RESPONSE_FROM_PLAYSTORE"),
        BEFORE_USER_REDEEM("BEFORE_USER_REDEEM"),
        RESPONSE_REDEEM("RESPONSE_REDEEM");

        private String strValue;
        ActionCode(String _strValue)
        {
            this.strValue = _strValue;
        }

        public String getStrValue()
        {
            return strValue;
        }
    }

    /**
     * A sequence counter shared by all instances. logToServer() sets it to 1 on a buy-button
     * click, adds 1 for any other step, then copies it into orderIndex. For example, a click,
     * BEFORE_CANPURCHASE and RESPONSE_CANPURCHASE give 1, 2 and 3, and the next click starts again
     * at 1.
     */
    public static int ORDER_INDEX = 1;
    /**
     * The database generates this id when the row is created, and allowGeneratedIdInsert lets a
     * preset id be inserted as it is. ORMLite's createOrUpdate uses this id to choose between an
     * insert and an update.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * Becomes true only in the success callback of the server request. Until then, the stored row
     * keeps false.
     */
    @DatabaseField
    private boolean isLoggedToServer;

    @DatabaseField
    private String receipt;

    @DatabaseField
    private String serviceResult;

    @DatabaseField
    private String timeStamp = dummyTimeStamp;

    /**
     * The position of this step in the current purchase flow, copied from ORDER_INDEX each time
     * the entry is logged.
     */
    @DatabaseField
    private int orderIndex = 1;

    @DatabaseField
    private String userName = "";

    /**
     * Filled only for audio content, parsed from the issue code. Other content keeps its code as
     * text in contentCode instead.
     */
    @DatabaseField
    private int contentId;

    /**
     * Numeric kind set by the builder constructor: 1 for book, 2 for magazine or newspaper, 3 for
     * audio.
     */
    @DatabaseField
    private int contentType;

    @DatabaseField
    private String contentCode;

    @DatabaseField
    private String productId;

    /**
     * Set to 200 by the builder constructor and replaced by logResponseToServer().
     */
    @DatabaseField
    private int resultCode;

    @DatabaseField
    private String message;

    @DatabaseField
    private int melnevexNumbericId;

    @DatabaseField
    private String actionCode;

    /**
     * ORMLite calls this when it reads rows. Fields keep their initial values, such as the
     * placeholder time stamp and the empty user name, until the row data is set.
     */
    public UserPurchaseLogInfo()
    {

    }

    /**
     * Builds an entry for one purchase step. The constructor reads the current user session, so
     * there must be a session with an account and a token.
     */
    public static UserPurchaseLogInfo with(ContentInfo _contentInfo, String _productId, ActionCode _action)
    {
        return new UserPurchaseLogInfo(_contentInfo, _productId, _action);
    }

    /**
     * Store/Update this log entry in the local database.
     *
     * @return true if an existing entry got updated OR a new entry
     * was created and is now stored in the database
     */
    public boolean createOrUpdateToDatabase()
    {
        boolean result = false;

        try
        {
            // Inserts when no row with this id exists and updates it otherwise. On insert, ORMLite
            // sets the generated id on this object, so later saves update the same row. Any
            // exception is printed and turned into a false result instead of being thrown.
            Dao.CreateOrUpdateStatus status = OrmUserPurchaseLogDbManager.INSTANCE.getHelper().getUserPurchaseInfoDao().createOrUpdate(this);
            result = status.isCreated() || status.isUpdated();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Delete this log entry from the local database.
     *
     * @return number of rows deleted
     */
    public int deleteFromDatabase()
    {
        int result = 0;

        try
        {
            // Matches the row by id. An exception leaves the result at 0, the same as when no row
            // is found.
            result = OrmUserPurchaseLogDbManager.INSTANCE.getHelper().getUserPurchaseInfoDao().delete(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public String getActionCode()
    {
        return actionCode;
    }

    public String getContentCode()
    {
        return contentCode;
    }

    public int getContentId()
    {
        return contentId;
    }

    public int getContentType()
    {
        return contentType;
    }

    public int getId()
    {
        return id;
    }

    public String getMessage()
    {
        return message;
    }

    public int getMelnevexNumbericId()
    {
        return melnevexNumbericId;
    }

    public int getOrderIndex()
    {
        return orderIndex;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getReceipt()
    {
        return receipt;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public String getServiceResult()
    {
        return serviceResult;
    }

    @Override
    public String getTimeStamp()
    {
        return timeStamp;
    }

    public String getUserName()
    {
        return userName;
    }

    public boolean isAudio()
    {
        return contentType == 3;
    }

    public boolean isBook()
    {
        return contentType == 1;
    }

    public boolean isLoggedToServer()
    {
        return isLoggedToServer;
    }

    /**
     * Also true for newspapers, since the constructor maps both magazines and newspapers to code
     * 2.
     */
    public boolean isMagazine()
    {
        return contentType == 2;
    }

    /**
     * Records the outcome of the current step before sending it. For example, code 400 with
     * _isSuccess false on a RESPONSE_REDEEM entry gives the message "RESPONSE_REDEEM is fail".
     */
    public void logResponseToServer(int _resultCode, boolean _isSuccess)
    {
        this.setResultCode(_resultCode);
        String msgResult = (_isSuccess ? "success" : "fail");
        this.setMessage(this.getActionCode() + " is " + msgResult);
        logToServer();
    }

    /**
     * Stamps the time and order index, stores this entry in the local database, then logs it to the server.
     */
    public void logToServer()
    {
        // Runs on every call, so sending an entry again also moves its time stamp forward.
        timeStamp = DateUtils2.getCurrentTimeStamp();

        // A buy-button click starts a new flow and restarts numbering at 1, and any other step
        // continues it. The comparison ignores case and needs actionCode to be non-null, which
        // with() always sets.
        if (this.getActionCode().equalsIgnoreCase(ActionCode.USER_CLICK_BUY_BUTTON.getStrValue()))
        {
            ORDER_INDEX = 1;
        }
        else
        {
            ORDER_INDEX++;
        }

        orderIndex = ORDER_INDEX;

        // The row is saved before the request goes out, so it stays in the local table even if the
        // request fails. Its boolean result is not checked.
        createOrUpdateToDatabase();
        // The request uses the storage folder name and the numeric id read from the session now,
        // not the id captured at construction.
        logToServer(StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMelnevexNumericId());
    }

    public void setContentType(int _contentType)
    {
        this.contentType = _contentType;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIsLoggedToServer(boolean _isLoggedToServer)
    {
        this.isLoggedToServer = _isLoggedToServer;
    }

    public void setMessage(String _message)
    {
        this.message = _message;
    }

    public void setProductId(String _productId)
    {
        this.productId = _productId;
    }

    /**
     * Set the receipt.
     *
     * @return this instance
     */
    public UserPurchaseLogInfo setReceipt(String value)
    {
        this.receipt = value;
        return this;
    }

    public void setResultCode(int _resultCode)
    {
        this.resultCode = _resultCode;
    }

    @Override
    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    // PRIVATE ////////////////////////////////////////////////////////////////////////////////////

    private UserPurchaseLogInfo(ContentInfo _contentInfo, String _productId, ActionCode _action)
    {
        // Turns the content's type into the numeric code. Audio stores its issue code as an int in
        // contentId, so a non-numeric code makes parseInt throw NumberFormatException, for example
        // "123" gives 123. Every other kind keeps the code as text in contentCode.
        ContentType itemTypeFromServer = _contentInfo.getContentType();
        if (itemTypeFromServer == ContentType.AUDIO)
        {
            this.contentId = Integer.parseInt(_contentInfo.getIssueCode());
            this.contentType = 3;
        }
        else
        {
            this.contentCode = _contentInfo.getIssueCode();

            if (itemTypeFromServer == ContentType.BOOK)
            {
                this.contentType = 1;
            }
            else if (itemTypeFromServer == ContentType.MAGAZINE || itemTypeFromServer == ContentType.NEWSPAPER)
            {
                this.contentType = 2;
            }
        }

        this.productId = _productId;
        // The message stays empty and the result stays 200 until logResponseToServer() changes
        // them. The user name and numeric id are copied from the current session account.
        resultCode = 200;
        message = "";
        userName = UserSessionManager.getInstance().getUserSession().getAccount().getUserName();
        melnevexNumbericId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMelnevexNumericId();
        actionCode = _action.getStrValue();
    }

    private void logToServer(String _folderName, int _melnevexId)
    {
        // Queues the request on the shared SpiceManager. The listener runs later, so this method
        // returns before the server answers. A failure is ignored, which leaves isLoggedToServer
        // false in the stored row.
        AppConfig.getInstance().getNetworkConfig().getSpiceManager()
                .execute(AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(this, _folderName, _melnevexId),
                        new RequestListener<SuccessResponse>()
                        {
                            @Override
                            public void onRequestFailure(SpiceException spiceException)
                            {
                            }

                            @Override
                            public void onRequestSuccess(SuccessResponse _response)
                            {
                                // Both the outer response and its data must report success. Only
                                // then is the row marked as logged and saved a second time, which
                                // updates the same row by its id.
                                if (_response != null && _response.isSuccess() && _response.getData().isSuccess())
                                {
                                    setIsLoggedToServer(true);
                                    createOrUpdateToDatabase();
                                }
                            }
                        });
    }

    @Override
    public String getTitleHeader()
    {
        return "Google Play";
    }

}
