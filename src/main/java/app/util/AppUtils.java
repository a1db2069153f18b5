/*
 * Static helpers for an Android reader app, with no instance state and no mutable fields, so any
 * method can be called on its own. Navigation helpers build explicit intents to the app's screens
 * and apply the same enter/exit animation pair after each start. Package helpers look up or launch
 * other packages and fall back to a market details link when a launch fails. The remaining helpers
 * check connectivity and show the offline dialog, hash and hex-encode strings, turn accented
 * letters into plain ones, classify URLs by file extension and fetch a document over HTTP.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ixvavel.gapp.ui.ArticleReaderActivity;
import com.ixvavel.gapp.ui.LaneShelfActivity;
import com.ixvavel.gapp.ui.DialogUtils;
import com.ixvavel.gapp.ui.LaneHomeActivity;
import com.ixvavel.gapp.ui.WebViewActivity;
import com.twmacinta.util.MD5;

import app.ixvavel.api.R2;
import app.library.model.Issue;
import app.library.model.Lane;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import data.holder.DataHolder;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class AppUtils {
	
	/**
	 * stripAccents finds a character's index in ACCENTED_ALL and reads PLAIN_ALL at that same
	 * index, so the accented and plain strings must stay aligned position by position, and lower
	 * case must come before upper case in both.
	 */
	private static final String ACCENTED_LOWER = "ạảãàáâậầấẩẫăắằặẳẵóòọõỏôộổỗồốơờớợởỡéèẻẹẽêếềệểễúùụủũưựữửừứíìịỉĩýỳỷỵỹđð";
	private static final String PLAIN_LOWER = "aaaaaaaaaaaaaaaaaoooooooooooooooooeeeeeeeeeeeuuuuuuuuuuuiiiiiyyyyydd";        
	private static final String ACCENTED_UPPER = "ẠẢÃÀÁÂẬẦẤẨẪĂẮẰẶẲẴÓÒỌÕỎÔỘỔỖỒỐƠỜỚỢỞỠÉÈẺẸẼÊẾỀỆỂỄÚÙỤỦŨƯỰỮỬỪỨÍÌỊỈĨÝỲỶỴỸ\u00d0\u0110";
	private static final String PLAIN_UPPER = "AAAAAAAAAAAAAAAAAOOOOOOOOOOOOOOOOOEEEEEEEEEEEUUUUUUUUUUUIIIIIYYYYYDD";        

	private static final String ACCENTED_ALL = ACCENTED_LOWER+ACCENTED_UPPER;
	private static final String PLAIN_ALL = PLAIN_LOWER+PLAIN_UPPER;
	
	private static final String TAG = Logger.tagFor(AppUtils.class);
	
	/**
	 * Does nothing if either argument is null. The lane and issue are put both into DataHolder and
	 * into the intent extras, and the shelf screen is started with request code 111 so its result
	 * comes back to the caller's onActivityResult.
	 */
	public static void openRecentLane(Activity activity, Lane lane, Issue issue) {
		if (lane == null || issue == null) {
			return;
		}
		
		Analytics.trackScreen("Recently Reading Screen");
		DataHolder.store(lane);
		DataHolder.store(issue);
		Intent intent = new Intent(activity, LaneShelfActivity.class);
		intent.putExtra("LaneInfo", lane);
		intent.putExtra("LaneIndex", issue);
		activity.startActivityForResult(intent, 111);
		activity.overridePendingTransition(R2.AnimIds.enterAnim,R2.AnimIds.exitAnim);
	}

    private static final String MAIN_PACKAGE = "com.ixvavel.android";
    /**
     * getLaunchIntentForPackage gives null when MAIN_PACKAGE is not installed or has no launcher
     * entry, and in that case the call silently does nothing.
     */
    public static void launchMainApp(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(MAIN_PACKAGE);

        if (i == null) {
        	return;
        }
		activity.startActivity(i);
	}

	/**
	 * Only the activity is null-checked; lane is read directly for its url and isbn extras.
	 * Request code 105 is shared with openUrl, so both open LaneHomeActivity and are told apart
	 * only by whether an isbn extra is present.
	 */
	public static void openBookPage(final Activity activity, final Lane lane) {
		if (activity == null) {
			return;
		}
		
		Intent intent = new Intent(activity, LaneHomeActivity.class);
		intent.putExtra("url", lane.url);
		intent.putExtra("isbn", lane.isbn);
		activity.startActivityForResult(intent, 105);
		activity.overridePendingTransition(R2.AnimIds.enterAnim,R2.AnimIds.exitAnim);
	}
	
	public static void openUrl(final Activity activity, String url) {
		Intent intent = new Intent(activity, LaneHomeActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, 105);
		activity.overridePendingTransition(R2.AnimIds.enterAnim,R2.AnimIds.exitAnim);
	}

	/**
	 * Opens the url in the in-app web view
	 */
	private static void openBrowser(final Activity activity, String url) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R2.AnimIds.enterAnim,R2.AnimIds.exitAnim);
	}
	
	
	/**
	 * LG devices on Android 4.1.2 get the plain title, all others a serif-styled title.
	 */
	public static void setTitleCompat(ActionBar supportActionBar, final String title) {
		if(Build.MANUFACTURER != null && (Build.MANUFACTURER.equalsIgnoreCase("lge") || Build.MANUFACTURER.equalsIgnoreCase("lg"))){
			if( Build.VERSION.RELEASE != null && Build.VERSION.RELEASE.equalsIgnoreCase("4.1.2")){
				supportActionBar.setTitle(title);
				return;
			}
		}
		supportActionBar
				.setTitle(AppUtils.makeSerifText(title));
	}

	/**
	 * opacity uses the 0–255 alpha range. From API 16 it is set through setImageAlpha, and on
	 * older versions through the older setAlpha(int).
	 */
	public static void setImageOpacity(ImageView img, int opacity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			img.setImageAlpha(opacity);
		} else {
			img.setAlpha(opacity);
		}
	}
	
	/**
	 * Shows an AlertDialog with the offline message
	 */
	public static void showAlertDialog(Context context){
		DialogUtils.showMessageDialog(context, context.getString(R2.StringIds.offlineTitle), context.getString(R2.StringIds.offlineMessage), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * slides in a view with a smooth animation
	 */
	public static void slideInView(View v) {
		// The animation starts one view-height below the final position (fromY = getHeight()) and
		// moves to 0 over 200 ms. A view that has not been laid out yet has height 0, so it then
		// appears without visible motion.
		v.setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(0, 0, v.getHeight(), 0);
		ta.setDuration(200);
		v.setAnimation(ta);
	}
	
    private static final String SWF_PLAYER_PACKAGE = "com.ixvavel.swfplayer";
    
	/**
	 * send implicit intent to launch app swf player
	 */
    public static void openSwfPlayer(final Activity activity, String location, String callbackUri) {

        // location and callbackUri are joined into the query string without escaping, so any '&'
        // or '=' inside them changes how the receiving app splits the parameters.
        Uri data = Uri.parse("swf://" + SWF_PLAYER_PACKAGE + "?location=" + location + "&callbackUri=" + callbackUri);

        Intent intent = new Intent(Intent.ACTION_VIEW, data);

        try {
	        activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
        	openMarket(activity, SWF_PLAYER_PACKAGE);
        }
	}
	
	
	public static void applyTypeface(Typeface typeface, TextView... tv) {
		for (TextView t : tv) {
			t.setTypeface(typeface);
		}
	}
	
	protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	/**
	 * Each byte is masked to 0–255 and split into its high and low nibble, giving two lower-case
	 * hex characters per byte. For example byte -1 gives c = 255, which becomes "ff", and 0x3C
	 * becomes "3c".
	 */
	public static String toHexString(byte[] b) {
		char[] chars = new char[b.length * 2];

		for (int index = 0; index < b.length; index++) {
			int c = b[index] & 0xFF;
			chars[index * 2] = HEX_DIGITS[c >>> 4];
			chars[index * 2 + 1] = HEX_DIGITS[c & 0x0F];
		}

		return new String(chars);
	}
	
	/**
	 * Used for checking if SMS is setup in the device
	 * 
	 * @param c
	 *            Context
	 */
	public static boolean isSmsAppAvailable(Context c) {
		PackageManager p = c.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");

		List<ResolveInfo> x = p.queryIntentActivities(
				intent, 0);
		// True as soon as at least one activity resolves the SMS view intent; a null or empty list
		// means no handler.
		if (x != null && x.size() > 0) {
			return true;
		}

		return false;
	}
	
	public static void showErrorIfOffline(Context context) {
		if(!AppUtils.isNetworkAvailable(context))
			DialogUtils.showMessageDialog(context, context.getString(R2.StringIds.offlineTitle), 
					context.getString(R2.StringIds.offlineMessage), 
					new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
	}
	
	/**
	 * Each chunk is a copy of a subList, so later changes to the input list do not show in the
	 * result. The last chunk holds the remainder: 5 items with size 2 give [0,1], [2,3], [4]. An
	 * empty list gives an empty result.
	 */
	public static <T> List<List<T>> partition(List<T> list, int size) {
		List<List<T>> ret = new ArrayList<List<T>>();
		int s = list.size();
		for (int i = 0; i < s; i += size) {
			ret.add(new ArrayList<T>(list.subList(i, Math.min(s, i+size))));
		}
		return ret;
	}

	public static int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem()
						.getDisplayMetrics());
	}
	
	

		// escapes stray '%' and '+' so that they survive URL decoding
		public static String decodeUrl(String url) {
			String _url = url.toString();
			try {
				
				// A '%' not followed by two hex digits would make URLDecoder throw, so it is
				// turned into "%25" and decodes back to a literal '%'. "+" becomes "%2B" so it
				// decodes to '+' rather than a space. Example: "a%zz+b" becomes "a%25zz%2Bb" and
				// decodes to "a%zz+b".
				_url = _url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
				_url = _url.replaceAll("\\+", "%2B");
				_url = URLDecoder.decode(_url, "utf-8");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return _url;
		}


	public static void openMarket(Activity activity, String appPackageName) {
		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}
	
	public static String getAppVersionName(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;

		} catch(Exception e) {
			// Any lookup failure yields an empty string instead of an exception.
			return "";
		}
	}
	
	public static String getUtcTimestamp() {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// Precision is to the minute in UTC, with no seconds or zone suffix in the output.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		df.setTimeZone(tz);
		return df.format(new Date());
	}
	
	public static String getDeviceHash(Context c) {
		
		String android_id = Settings.System.getString(c.getContentResolver(), "android_id");

		// The digest input is the android_id setting joined with model, CPU ABI and SDK level, so
		// the hash stays stable for one device and OS level but changes if any of these changes.
		String md5 = android_id + Build.MODEL + "|" + Build.CPU_ABI + "|" + Build.VERSION.SDK_INT;
		
		try{
			String hash = "";
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5.getBytes());
			byte digest[] = md.digest();

			for (int i = 0; i < digest.length; i++) {
				String a = Integer.toHexString(0xFF & digest[i]);
				// Integer.toHexString drops leading zeros, so a single digit is padded: byte 0x0A
				// gives "a", which becomes "0a", keeping the result at 32 hex characters.
				if (a.length() == 1) {
					a = "0" + a;
				}
				hash += a;
			}

			return hash;
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Reached only if MD5 is unavailable. It then returns a random 130-bit number in base 32,
		// which differs on every call and so does not identify the device.
		return new BigInteger(130, new SecureRandom()).toString(32);
	}
	
	public static String getDeviceInfo() {
		String dev = "OS: Android, Version: " + Build.VERSION.RELEASE;
		dev += ", SDK: " + Build.VERSION.SDK_INT;
		dev += ", Model: " + Build.MODEL;
		dev +=", Manufacturer: " + Build.MANUFACTURER;
		
		return dev;
	}
	
	public static String formatDateSuffix(Context context, String str) {
		// The unit is the last character. "5m" becomes "5 " plus the minutes suffix and "3d"
		// becomes "3 " plus the days suffix; any other ending is returned unchanged. str must not
		// be empty, because substring(-1) would throw.
		String suffix = str.substring(str.length()-1);
		
		if (suffix.equalsIgnoreCase("m")) {
			String name = str.substring(0, str.length()-1);
			String newSuffix = context.getString(R2.StringIds.minutesSuffix);
			return name + " " + newSuffix;
			
		} else if (suffix.equalsIgnoreCase("d")) {
			String name = str.substring(0, str.length()-1);
			String newSuffix = context.getString(R2.StringIds.daysSuffix);
			return name + " " + newSuffix;
			
		} else {
			return str;
		}
	}
	
	public static SpannableString makeSerifText(String s) {
		SpannableString spannableString = new SpannableString(s);
		// The serif span covers the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing
		// over text inserted at either end.
		spannableString.setSpan (new TypefaceSpan ("serif"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	/**
	 * slides out a view with a smooth animation
	 */
	public static void slideOutView(View view) {
		view.setVisibility(View.INVISIBLE);
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
				view.getHeight());
		ta.setDuration(200);
		view.setAnimation(ta);
	}
	
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
	    try {
	        // Only whether the lookup throws NameNotFoundException matters; the returned package
	        // info is discarded.
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	public static boolean isMainAppInstalled(Context context) {
		return isPackageInstalled(MAIN_PACKAGE, context);
	}
	
	/**
	 * Check whether network connectivity is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean ret = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Every network the manager reports is checked, and the result is true as soon as any one
		// of them is connected.
		NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();

		for (int i = 0; i < networkInfo.length; i++) {
			if (networkInfo[i].isConnected()) {
				ret = true;
				break;
			}
		}

		return ret;
	}
	
	public static boolean isSwfPlayerInstalled(Context context) {
		return isPackageInstalled(SWF_PLAYER_PACKAGE, context);
	}
	
	private static final String[] FILE_EXTENSIONS = {"png", 
    	"jpg", 
    	"jpeg", 
    	"gif", 
    	"bmp", 
    	"ttf", 
    	"woff", 
    	"css",
    	"mp3",
    	"ogg",
    	"wav",
    	"mp4",
    	"ogv",
    	"m4v",
    	"webm",
    };
	
	/**
	 * if the url has the extensions given in the file_extensions array then it is a media url/file
	 * @param url url to be checked against valid extensions
	 * @return true if url is to media file
	 */
	public static boolean isMediaFile(String url) {
		// Any ".private" URL counts as media without looking at the extension underneath.
		// Otherwise the extension after the last dot is compared case-sensitively, so "a.PNG" is
		// not matched.
		if(url.endsWith(".private")){
			return true;
		}
		
		String fileExtension = FilenameUtils.getExtension(url);
    	for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
    		if (FILE_EXTENSIONS[i].equals(fileExtension)) {
    			return true;
    		}
    	}
    	
    	return false;
    }
	
	
	public static boolean isVideoFile(String url) {
		if(url.endsWith(".private")){
			// 8 is the length of ".private". "clip.mp4.private" is cut to "clip.mp4" and is then
			// recognised as video.
			url = url.substring(0,url.length()-8);
		}
		if(url.endsWith(".mp4") || url.endsWith(".ogv") || url.endsWith(".m4v") || url.endsWith(".webm")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the "icon.png" asset, passes its bytes through Codec.decode and builds a String from
	 * them in the platform charset. It returns null if the asset cannot be read or decoding fails.
	 */
	public static String loadIconText(Context context) {
        AssetManager am = context.getAssets();
        try {
			byte[] bytes = IOUtils.toByteArray(am.open("icon.png"));
			byte[] encoded = Codec.decode(bytes);
			String result = new String(encoded);
            return result;
        } catch (IOException e) {
			e.printStackTrace();
		} catch (CodecException e) {
			e.printStackTrace();
		}
        return null;
    }
	
	public static Response fetchDocument(String url) throws IOException {

        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();

        // Only a successful response is returned, and the caller must close it. Any other status
        // gives null, while network failures propagate as IOException.
        if(response.isSuccessful()) {
        	return response;
        }
        return null;
    }
	
	/**
	 * The input is first passed through Codec.encode, and that result is what gets hashed. The
	 * method returns an empty string if any step throws.
	 */
	public static String md5Hash(String data) {
		try {
			data = Codec.encode(data.getBytes());
			MD5 x = new MD5();
			x.Update(data, null);
			return x.asHex();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String stripAccents(String s) 
	{
		String result = "";
	    // Characters not found in ACCENTED_ALL are copied unchanged.
	    for(int i=0;i<s.length();i++) {
	    	int j = ACCENTED_ALL.indexOf(s.charAt(i));
	        if(j>=0)
	        	result += PLAIN_ALL.charAt(j);
	        else
	        	result += s.charAt(i);
	    }
	    return result;
	}

	public static void openLaneReader(final Activity activity, final Lane lane,
			final Issue lane_index, final int pos, final int page_cursor) {
		// The extra keys here start in lower case ("laneInfo", "laneIndex"), unlike the
		// capitalised keys in openRecentLane. Keys are case-sensitive, so each target screen must
		// read the exact spelling used here.
		Intent intent = new Intent(activity, ArticleReaderActivity.class);
		intent.putExtra("laneInfo", lane);
		intent.putExtra("laneIndex", lane_index);
		intent.putExtra("position", pos);
		intent.putExtra("startElementId", page_cursor);
		activity.startActivity(intent);
		activity.overridePendingTransition(R2.AnimIds.enterAnim,R2.AnimIds.exitAnim);
	}
}
