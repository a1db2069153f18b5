/*
 * Builds the layout model of one page from a plist dictionary: page name, four insets, optional
 * media-box size and crop-box origin, and the widgets on the page. Each widget dictionary goes
 * through initWidget, which reads its WidgetType string via fromString and picks the matching
 * WidgetInfo subclass; unknown types are dropped. parseToJson and the JSONObject constructor carry
 * only the page name and insets, so a page rebuilt from JSON has no widgets and zero box values.
 * The one-string constructor makes an empty page with zero insets and a decorated name.
 */
package melnevex.lib.data;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.Integer;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Real;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.PageLink;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFullInfo {

    @SuppressWarnings("unused")
    private final static String KEY_FILENAME = "Filename";
    private final static String KEY_PAGENAME = "PageName";
    private final static String KEY_PAGEINSET = "PageInsets";
    private final static String KEY_WIDGETS = "Widgets";
    @SuppressWarnings("unused")
    private final static String KEY_PATH = "Path";
    private final static String KEY_TOP = "Top";
    private final static String KEY_LEFT = "Left";
    private final static String KEY_RIGHT = "Right";
    private final static String KEY_BOTTOM = "Bottom";
    private final static String KEY_CROPBOXFRAME = "CropBoxFrame";
    public final static String KEY_WIDGETTYPE = "WidgetType";

    private final static String KEY_MEDIABOXFRAME = "MediaBoxFrame";
    private final static String KEY_WIDTH = "Width";
    private final static String KEY_HEIGHT = "Height";

    private String _pageName;
    private List<WidgetInfo> _widgets;
    /**
     * Insets in left, top, right, bottom order (indices 0 to 3); the getters and both JSON methods
     * rely on this order.
     */
    private int[] _inset;

    private int cropBoxX, cropBoxY;
    private int mediaBoxWidth, mediaBoxHeight;

    /**
     * True only when a MediaBoxFrame was present and, if a CropBoxFrame was also present, both its
     * left and top came out non-zero.
     */
    private boolean mIsSupportMediaBox;

    public PageFullInfo(String pageName) {
        _inset = new int[] { 0, 0, 0, 0 };
        _widgets = new ArrayList<WidgetInfo>();
        // Wraps the given name, so "Cover" becomes "(Cover)*"; the other constructors store the
        // name unchanged.
        _pageName = "(" + pageName + ")*";
    }

    /**
     * Matches the trimmed text against WidgetType constant names exactly, case included; an
     * unknown name prints a stack trace and an error line and yields null.
     */
    public static WidgetType fromString(String text) {
        WidgetType ret = null;
        try {
            ret = WidgetType.valueOf(text.trim());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

            System.out.println("error on WidgetType = " + text);
        }

        return ret;
    }

    /**
     * Trims and upper-cases the string before lookup, so " slide " becomes "SLIDE" and only
     * matches an upper-case constant; a null class, null string or no match gives null.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
        T ret = null;

        if (c != null && string != null) {

            try {
                ret = Enum.valueOf(c, string.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                return null;
            }

        }
        return ret;
    }

    /**
     * Casts the object to Dict, so a non-dictionary element throws ClassCastException; the
     * WidgetType value picks one of nine widget classes, and any other type, including a null from
     * fromString, returns null.
     */
    public static WidgetInfo initWidget(PListObject widgetObject) {
        WidgetInfo ret = null;

        Dict widgetDict = (Dict) widgetObject;

        WidgetType wT = fromString(widgetDict.getConfiguration(KEY_WIDGETTYPE).getValue());

        if (wT == WidgetType.SlideshowButton) {
            // Slideshow Widget
            ret = new SlideshowButton(widgetDict);
        } else if (wT == WidgetType.PopupVideoButton) {
            // Popup Video Widget
            ret = new PopupVideoButton(widgetDict);
        } else if (wT == WidgetType.PageLink) {
            // Page Link Widget
            ret = new PageLink(widgetDict);
        } else if (wT == WidgetType.UrlLink) {
            // Url Link Widget
            ret = new UrlLink(widgetDict);
        } else if (wT == WidgetType.EmailLink) {
            // Email Link Widget
            ret = new EmailLink(widgetDict);
        } else if (wT == WidgetType.EmbeddedVideo) {
            // Embedded Video Widget
            ret = new EmbeddedVideo(widgetDict);
        }else if (wT == WidgetType.ImageView360) {
            // Image 360 Widget
            ret = new ImageView360(widgetDict);
        }
        else if (wT == WidgetType.AudioPlayer) {
            // Audio Player Widget
            ret = new AudioPlayer(widgetDict);
        }
        else if (wT == WidgetType.ImageScrollWidget) {
            // Image Scroller Widget
            ret = new ImageScrollWidget(widgetDict);
        }
        
        return ret;
    }

    public int getCropboxX() {
        return cropBoxX;
    }
    
    public int getCropboxY() {
        return cropBoxY;
    }

    /**
     * Returns the internal array, so writes through it change this page's insets.
     */
    public int[] getInset() {
        return _inset;
    }

    public int getInsetBottom() {
        return _inset[3];
    }

    public int getInsetLeft() {
        return _inset[0];
    }

    public int getInsetRight() {
        return _inset[2];
    }

    public int getInsetTop() {
        return _inset[1];
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<WidgetInfo> getListWidget() {
        return _widgets;
    }

    public int getMediaBoxHeight() {
        return mediaBoxHeight;
    }
    
    public int getMediaBoxWidth() {
        return mediaBoxWidth;
    }

    public String getPageName() {
        return _pageName;
    }

    public boolean isSupportMediaBox() {
        return mIsSupportMediaBox;
    }

    /**
     * Writes the insets as a four-element array in left, top, right, bottom order, which the
     * JSONObject constructor reads back by position; widgets and box values are not written.
     */
    public JSONObject parseToJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_PAGENAME, _pageName);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(_inset[0]);
            jsonArray.put(_inset[1]);
            jsonArray.put(_inset[2]);
            jsonArray.put(_inset[3]);

            json.put(KEY_PAGEINSET, jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reads the name and insets written by parseToJson; a missing key prints a stack trace and
     * leaves the remaining fields at their defaults, the name being null if PageName was absent.
     */
    public PageFullInfo(JSONObject json) {
        _inset = new int[] { 0, 0, 0, 0 };
        _widgets = new ArrayList<WidgetInfo>();

        try {
            _pageName = json.getString(KEY_PAGENAME);

            JSONArray jsonInset = json.getJSONArray(KEY_PAGEINSET);

            for (int i = 0; i < jsonInset.length(); ++i) 
                _inset[i] = jsonInset.getInt(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads insets, media box, crop box and widgets from a page plist dictionary; PageName and a
     * PageInsets dictionary holding all four side keys must be present.
     */
    public PageFullInfo(Dict data) {
        _inset = new int[] { 0, 0, 0, 0 };
        _widgets = new ArrayList<WidgetInfo>();
        _pageName = data.getConfiguration(KEY_PAGENAME).getValue();

        Dict insetDict = (Dict) data.getConfigurationObject(KEY_PAGEINSET);

        PListObject inset = null;

        inset = insetDict.getConfigurationObject(KEY_LEFT);

        // Insets may be REAL or INTEGER; a REAL is truncated, so 12.7 becomes 12, and any other
        // type leaves the side at 0.
        if (inset.getType() == PListObjectType.REAL) {
            _inset[0] = ((Real) inset).getValue().intValue();
        }
        else if (inset.getType() == PListObjectType.INTEGER) {
            _inset[0] = ((Integer) inset).getValue();
        }

        inset = insetDict.getConfigurationObject(KEY_TOP);

        if (inset.getType() == PListObjectType.REAL) {
            _inset[1] = ((Real) inset).getValue().intValue();
        }
        else if (inset.getType() == PListObjectType.INTEGER) {
            _inset[1] = ((Integer) inset).getValue();
        }

        inset = insetDict.getConfigurationObject(KEY_RIGHT);

        if (inset.getType() == PListObjectType.REAL) {
            _inset[2] = ((Real) inset).getValue().intValue();
        }
        else if (inset.getType() == PListObjectType.INTEGER) {
            _inset[2] = ((Integer) inset).getValue();
        }

        inset = insetDict.getConfigurationObject(KEY_BOTTOM);

        if (inset.getType() == PListObjectType.REAL) {
            _inset[3] = ((Real) inset).getValue().intValue();
        }
        else if (inset.getType() == PListObjectType.INTEGER) {
            _inset[3] = ((Integer) inset).getValue();
        }

        // A present MediaBoxFrame turns media-box support on even if its sizes are not REAL, in
        // which case width or height stays 0.
        Dict size = (Dict) data.getConfigurationObject(KEY_MEDIABOXFRAME);
        
        if (size != null) {
            mIsSupportMediaBox = true;
            
            PListObject width = size.getConfigurationObject(KEY_WIDTH);
            
            if (width.getType() == PListObjectType.REAL) {
                mediaBoxWidth = ((Real) width).getValue().intValue();
            }
 
            PListObject height = size.getConfigurationObject(KEY_HEIGHT);
            
            if (height.getType() == PListObjectType.REAL) {
                mediaBoxHeight = ((Real) height).getValue().intValue();
            }
        }

        // The crop-box check runs after the media-box read so it can switch support back off.
        size = (Dict) data.getConfigurationObject(KEY_CROPBOXFRAME);
        
        if (size != null) {
            PListObject left = size.getConfigurationObject(KEY_LEFT);
            
            if (left.getType() == PListObjectType.REAL) {
                cropBoxX = ((Real) left).getValue().intValue();
            }
            
            PListObject top = size.getConfigurationObject(KEY_TOP);
            
            if (top.getType() == PListObjectType.REAL) {
                cropBoxY = ((Real) top).getValue().intValue();
            }
            
            // A zero left or top, whether 0.4 truncated to 0 or left unread because it was not
            // REAL, disables media-box support; for example Left 36.0 with Top 0.0 turns it off.
            if (cropBoxX == 0 || cropBoxY == 0) {
                mIsSupportMediaBox = false;
            }
        }

        // A missing or empty Widgets array leaves the list empty; elements whose type initWidget
        // does not map are skipped, so list order follows the plist minus those.
        Array widgetsObject = data.getConfigurationArray(KEY_WIDGETS);

        if (widgetsObject != null && !widgetsObject.isEmpty()) {
            for (PListObject e : widgetsObject) {
                WidgetInfo widget = initWidget(e);

                if (widget != null) {
                    _widgets.add(widget);
                }

            }
        }
    }
}
