package melnevex.libv3.ui.message;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;

/**
 * Host callbacks for the notification dialog. Unread counts are exchanged as decimal strings.
 */
public interface NotificationDialogListener
{
	/**
	 * get unread notification count
	 * @return unread notification count
	 */
	String getUnreadCount();

	void closeNotifications();

	/**
	 * open content by link
	 * @param type content type
	 * @param id link of the content to be loaded
	 * @param bookName title to be displayed
	 * @param bookInfo book info
	 */
	void openContent(int type, String id, String bookName, AudioBookInfo2 bookInfo);

	/**
	 * Request to sync notifications in dialog to notification list
	 * @param info NotificationList in dialog
	 */
	void syncNotificationList(ListNotificationInfo info);

	void showMessage(String message);

	/**
	 * set unread notification count
	 * @param count unread notification count
	 */
	void setUnreadCount(String count);

	void updateBadge();

	void trackEvent(String event, String label);
}
