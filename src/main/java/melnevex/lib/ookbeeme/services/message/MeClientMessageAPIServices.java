/*
 * Builds the message-service requests: each method joins the base URL from
 * ServiceUrls.getMessageUrl() with fixed path pieces and caller values, then hands the URL and
 * header values to a request object that RoboSpice runs. Anonymous variants pass a null app code
 * and token with version 0, while user variants pass app code, access token and version. Every
 * request gets ShareAndFileUtils.getDevaPath() as its device id. Values are inserted without URL
 * encoding, so a date or type holding ',', '?' or '&' shifts the path or query.
 */
package melnevex.lib.ookbeeme.services.message;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ShareAndFileUtils;

public class MeClientMessageAPIServices {
	private static final String PATH_APP_CODE = "app/";
	private static final String PATH_MESSAGE = "/message";
	private static final String PATH_MESSAGES = "/messages";
	private static final String PATH_SALASH = "/";
	private static final String PATH_QUESTION = "?";
	private static final String PATH_AND = "&";
	private static final String PATH_LIMIT = "?limit=";
	private static final String PATH_LENGTH = "&length=";
	private static final String PATH_AFTER_ID = "?afterId=";
	private static final String PATH_LOOK_NAM = ",";
	private static final String PATH_AUTODISPLAY_ONLY = "autoDisplayOnly=";
	private static final String PATH_NEW_MESSAGE_COUNT = "/newmessagecount";
	private static final String ACTION_MSG_UNREAD_COUNT = "/unreadcount";
	private static final String ACTION_SUBMIT_MESSAGEREAD = "/read";
	private static final String PATH_NOTIFICATIONS = "/notifications/";
	private static final String PATH_APP_MESSAGE = "/appmessage";
	private static final String PATH_USER = "/user/";
	private static final String ACTION_SENDER = "sender/";
	/**
	 * The base is joined directly with "app/" or "sender/", so it has to end with a slash for the
	 * segments to stay apart.
	 */
	private String getUrlapiPath() {
		return ServiceUrls.getMessageUrl();
	}
	
	/**
	 * Example: app code "abc" and id 42 give base + "app/abc/message/42/newmessagecount", sent
	 * with no app code, token or version.
	 */
	public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestCountNewMessage(String aAppCode,int aMessageId) {
		return new GetCountNewMessageJsonRequest(getUrlapiPath()+PATH_APP_CODE+aAppCode+PATH_MESSAGE+PATH_SALASH+aMessageId+PATH_NEW_MESSAGE_COUNT,null,null,0,ShareAndFileUtils.getDevaPath());
	}
	
	/**
	 * Example: "abc", date "D", type "T", limit 10 and true give base +
	 * "app/abc/messages/D,T?limit=10&autoDisplayOnly=true".
	 */
	public SpringAndroidSpiceRequest<GetMessageCore> requestGetMessageInfo(String aAppCode,String aDate,String aType,int aLimit,boolean aAutoDisplayOnly) {
		return new GetMessageJsonRequest(getUrlapiPath()+PATH_APP_CODE+aAppCode+PATH_MESSAGES+PATH_SALASH+aDate+PATH_LOOK_NAM+aType+PATH_LIMIT+aLimit+PATH_AND+PATH_AUTODISPLAY_ONLY+aAutoDisplayOnly,null,null,0,ShareAndFileUtils.getDevaPath());
	}
	
	/**
	 * Same query as requestGetMessageInfo but under "app/{code}/user/{userId}/", with app code,
	 * access token and token version handed to the request.
	 */
	public SpringAndroidSpiceRequest<GetMessageCore> requestGetUserMessageInfo(String aAppCode,String aUserId,String aAccessToken,String aDate,String aType,int aLimit,int aTokenVersion,boolean aAutoDisplayOnly) {
		return new GetMessageJsonRequest(getUrlapiPath()+PATH_APP_CODE+aAppCode+PATH_USER+aUserId+PATH_MESSAGES+PATH_SALASH+aDate+PATH_LOOK_NAM+aType+PATH_LIMIT+aLimit+PATH_AND+PATH_AUTODISPLAY_ONLY+aAutoDisplayOnly,aAppCode,aAccessToken,aTokenVersion,ShareAndFileUtils.getDevaPath());
	}

	/**
	 * Unlike the message lists, the path has a slash before the date and no autoDisplayOnly: base
	 * + "app/abc/user/u/notifications/D,T?limit=10".
	 */
	public SpringAndroidSpiceRequest<GetNotificationsCore> requestGetUserNotificationsInfo(String aAppCode,String aUserId,String aAccessToken,String aDate,String aType,int aLimit,int aTokenVersion) {
		return new GetNotificationsInfoJsonRequest(getUrlapiPath()+PATH_APP_CODE+aAppCode+PATH_USER+aUserId+PATH_NOTIFICATIONS+aDate+PATH_LOOK_NAM+aType+PATH_LIMIT+aLimit,aAppCode,aAccessToken,aTokenVersion,ShareAndFileUtils.getDevaPath());
		
	}
	
	/**
	 * App-wide messages use the fixed user segment 0, so id 7 gives base +
	 * "app/abc/user/0/appmessage/7/read", sent as a POST by SubmitMessageReadJsonRequest.
	 */
	public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitAppMessageRead(String aAppCode,String aAccessToken,int aAppMessageId,int aTokenVersion) {
		return new SubmitMessageReadJsonRequest(getUrlapiPath()+PATH_APP_CODE+aAppCode+PATH_USER+0+PATH_APP_MESSAGE+PATH_SALASH+aAppMessageId+ACTION_SUBMIT_MESSAGEREAD,aAppCode,aAccessToken,aTokenVersion,ShareAndFileUtils.getDevaPath());
	}
	
	public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitUserMessageRead(String aAppCode,String aUserId,String aAccessToken,int aMessageId,int aTokenVersion) {
		return new SubmitMessageReadJsonRequest(getUrlapiPath()+PATH_APP_CODE+aAppCode+PATH_USER+aUserId+PATH_MESSAGE+PATH_SALASH+aMessageId+ACTION_SUBMIT_MESSAGEREAD,aAppCode,aAccessToken,aTokenVersion,ShareAndFileUtils.getDevaPath());
	}
	
	/**
	 * The sender path sits directly under the base with no app segment or credentials, e.g. base +
	 * "sender/5".
	 */
	public SpringAndroidSpiceRequest<SenderCore> requestSender(String aSenderId) {
		return new SenderJsonRequest(getUrlapiPath()+ACTION_SENDER+aSenderId,null,null,0,ShareAndFileUtils.getDevaPath());
	}
	
	public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestUserCountNewMessage(String aAppCode,String aUserId,String aAccessToken,int aMessageId,int aTokenVersion) {
		return new GetCountNewMessageJsonRequest(getUrlapiPath()+PATH_APP_CODE+aAppCode+PATH_USER+aUserId+PATH_MESSAGE+PATH_SALASH+aMessageId+PATH_NEW_MESSAGE_COUNT,aAppCode,aAccessToken,aTokenVersion,ShareAndFileUtils.getDevaPath());
	}
}
