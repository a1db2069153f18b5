/*
 * Gathers the numeric codes and text labels that ActionMenu and its callers use to tell menu
 * entries apart. Entries are matched in two ways: by type code, and by comparing titles with
 * equals against the label fields. The label fields start as English defaults and are replaced by
 * loadLabels with strings from the app's resources. Because of that, loadLabels has to run before
 * titles are taken from these fields, or later comparisons against the reloaded labels can miss.
 */
package melnevex.lib.ui.custom.popup;

import android.content.Context;
import android.content.res.Resources;

import melnevex.lib.AppResources.StringIds;

public class ActionPopupIds {

	/**
	 * The action codes run from 6 to 21, above the TYPE codes -1 to 5, so a single getType
	 * comparison can test either set without clashes.
	 */
	public static final int ACTION_GET_SAMPLE             = 6;
	public static final int ACTION_PLAY_SAMPLE            = 7;
	public static final int ACTION_STOP_SAMPLE            = 8;
	public static final int ACTION_PREVIEW 			   	  = 9;
	public static final int ACTION_ADD_WISHLIST           = 10;
	public static final int ACTION_REMOVE_WISHLIST        = 11;
	public static final int ACTION_CHECKING_WISHLIST 	  = 12;
	public static final int ACTION_WISHLIST_UNAVAILABLE   = 13;
	public static final int ACTION_SAMPLE_UNAVAILABLE     = 14;
	public static final int ACTION_PREVIEW_UNAVAILABLE    = 15;
	public static final int ACTION_SHARE      			  = 16;
	public static final int ACTION_BUY         			  = 17;
	public static final int ACTION_PURCHASED        	  = 18;
	public static final int ACTION_FACEBOOK      	      = 19;
	public static final int ACTION_TWITTER      	      = 20;
	public static final int ACTION_EMAIL      	          = 21;	
	
	/**
	 * Shares its value with the sentinel that ActionMenu.setWishlisted uses when no purchase row
	 * is found.
	 */
	public static final int NOT_FOUND 	                  = 404;
	
	/**
	 * Not final: loadLabels overwrites each of these at run time, so code should read them when
	 * needed rather than copy them early.
	 */
	public static String getSampleLabel         = "Get Sample";
	public static String playSampleLabel        = "Play Sample";
	public static String stopSampleLabel        = "Stop Sample";
	public static String previewLabel           = "Preview";
	public static String addToWishlistLabel     = "Add to Wishlist";
	public static String removeFromWishlistLabel= "Remove from Wishlist";
	/**
	 * This label also shows a spinner on TYPE_PURCHASE rows, and it and the three unavailable
	 * labels make tree rows ignore clicks.
	 */
	public static String checkingWishlistLabel  = "Checking for your Wishlist";
	public static String wishlistUnavailableLabel = "Wishlist not available";
	public static String getSampleUnavailableLabel = "Get sample not available";
	public static String previewUnavailableLabel  = "Preview not available";
	public static String shareLabel             = "Share";
	public static String buyLabel               = "Buy";
	public static String purchasedLabel         = "Purchased";
	public static String facebookLabel          = "Facebook";
	public static String twitterLabel           = "Twitter";
	public static String emailLabel             = "Email";
	public static String messageLabel           = "Message";
	public static String listenLabel            = "Listen";
	public static String readLabel              = "Read";
	
	/**
	 * Equal to ActionMenuItem.NONE; the tree menu treats a click on such an entry as a step up one
	 * level.
	 */
	public static final int TYPE_BACK = -1;	
	
	public static final int TYPE_ITEM = 0;
	
	public static final int TYPE_NESTED = 1;

	public static final int TYPE_ACTION = 2;
	
	/**
	 * Marks the row whose title setWishlisted switches between the add and remove labels.
	 */
	public static final int TYPE_PURCHASE = 3;
	
	public static final int TYPE_HEADER = 4;

	public static final int TYPE_SEPARATOR = 5;
	
	/**
	 * Keys that title the rows of the item action menus; a listener finds the chosen row by
	 * comparing its title with them.
	 */
	public static final String PRIMARY = "Primary";
	public static final String MORE = "More";
	public static final String INFO = "Info";
	public static final String DETAIL = "Detail";
	public static final String PLAY = "Play";
	public static final String BUY = "Buy";
	public static final String BUY_AGAIN = "Buy Again";
	public static final String ADD = "Add";
	public static final String ADD_ACTIVE = "Added";
	public static final String ADD_TO_LIBRARY = "Add to Library";
	/**
	 * These keys are final and never reloaded, so ADD_WISHLIST and REMOVE_WISHLIST equal the label
	 * fields only while those still hold their English defaults.
	 */
	public static final String ADD_WISHLIST = "Add to Wishlist";
	public static final String REMOVE_WISHLIST = "Remove from Wishlist";
	public static final String CHECKED = "Checked";
	public static final String STATE_ACTIVE = "Active";
	public static final String DOWNLOAD = "Download";
	public static final String DOWNLOAD_ACCESSIBLE = "Download Accessible";
	public static final String LISTEN_NOW = "Listen Now";
	public static final String READ_NOW = "Read Now";
	public static final String READ_FULL = "Read Full";
	public static final String PREVIEW = "Preview";
	/**
	 * The same string as PREVIEW, so either key matches the same row.
	 */
	public static final String PREVIEW_ID = PREVIEW;
	public static final String SAMPLE = "Sample";
	public static final String SAMPLE_ACTIVE = "Sample Active";
	public static final String SAMPLE_MODE = "Sample Mode";
	public static final String SAMPLE_LOGGED_IN = "Sample Logged In";
	public static final String SAMPLE_PLAY = "Play Sample";
	public static final String SAMPLE_STOP = "Stop Sample";
	public static final String REVIEWS = "Reviews";
	public static final String REPORT = "Report";
	public static final String SHARE = "Share";
	public static final String FACEBOOK = "Facebook";
	public static final String TWITTER = "Twitter";
	public static final String EMAIL = "Email";
	public static final String MESSAGE = "Message";
	public static final String TITLE_DEFAULT = "Title";
	public static final String TITLE_OWNED = "Title Owned";
	public static final String TITLE_OWNED_AUDIO = "Title Owned Audio";
	public static final String TITLE_OWNED_PERIODICAL = "Title Owned Periodical";
	public static final String TITLE_PERIODICAL = "Title Periodical";
	public static final String ACCESS_DEFAULT = "Access";
	public static final String ACCESS_DISNEY_NOVEL = "Access Disney Novel";
	public static final String ACCESS_SETTING_MATCH = "Access Setting Match";
	public static final String ACCESS_USER = "Access User";

	/**
	 * Overwrites all nineteen label fields from the context's resources; the final keys above stay
	 * as they are.
	 */
	public static void loadLabels(Context context) {
		Resources res = context.getResources();
		getSampleLabel = res.getString(StringIds.get_sample);
		playSampleLabel = res.getString(StringIds.play_sample);
		stopSampleLabel = res.getString(StringIds.stop_sample);
		previewLabel = res.getString(StringIds.preview);
		addToWishlistLabel = res.getString(StringIds.add_to_wishlist);
		removeFromWishlistLabel = res.getString(StringIds.remove_from_wishlist);
		checkingWishlistLabel = res.getString(StringIds.checking_wishlist);
		wishlistUnavailableLabel = res.getString(StringIds.wishlist_not_available);
		getSampleUnavailableLabel = res.getString(StringIds.get_sample_not_available);
		previewUnavailableLabel = res.getString(StringIds.preview_not_available);
		shareLabel = res.getString(StringIds.share);
		buyLabel = res.getString(StringIds.buy);
		purchasedLabel = res.getString(StringIds.purchased);
		facebookLabel = res.getString(StringIds.facebook);
		twitterLabel = res.getString(StringIds.twitter);
		emailLabel = res.getString(StringIds.email);
		messageLabel = res.getString(StringIds.message);
		listenLabel = res.getString(StringIds.listen);
		readLabel = res.getString(StringIds.read);
	}

}
