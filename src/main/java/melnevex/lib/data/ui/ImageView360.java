/*
 * Describes a 360-degree image sequence read from a plist dictionary: a file name template, an id
 * range with a padding length, a frame and an autoplay flag. After reading these values, the
 * constructor expands the range into one file name per id. verifyWidget then checks that each of
 * those names exists as a media file beside the page file.
 */
package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.PageInfo;

public class ImageView360 extends WidgetInfo{
    private static final String FRAME = "Frame";
    private static final String IMAGEIDEND = "ImageIdEnd";
    private static final String IMAGEIDLENGTH = "ImageIdLength";
    private static final String IMAGEIDSTART = "ImageIdStart";
    private static final String IMAGEFORMAT= "ImageFormat";
    private static final String RUNWHENACTIVE ="RunWhenActive";

    /**
     * Also serves as the template in which "<Id>" is replaced; it stays "jpg" when ImageFormat
     * cannot be read.
     */
    private String _imageFormat="jpg";
    private int _imageIDLength = 0;
    private int _imageIDStart = 0;
    private int _imageIDEnd = 0;
    private RectF _frame = new RectF();
    private boolean _runWhenActive=false;

    private List<String> _listName;

    public ImageView360(Dict rootNode) {
        super(rootNode);

        _widgetType=WidgetType.ImageView360;
        _listName=new ArrayList<String>();

        // Only a NullPointerException is caught here, and it leaves the default format.
        try{
        	_imageFormat=rootNode.getConfiguration(IMAGEFORMAT).getValue();
		}catch(NullPointerException ex){}
        
        // The three ids are read as a group. A NullPointerException on any of them resets all
        // three to 0, so a partly read range is never kept. A range of 0 to 0 still yields one
        // name.
        try{
        	_imageIDLength=rootNode.getConfigurationInteger(IMAGEIDLENGTH).getValue();
            _imageIDStart=rootNode.getConfigurationInteger(IMAGEIDSTART).getValue();
            _imageIDEnd=rootNode.getConfigurationInteger(IMAGEIDEND).getValue();
        } catch (NullPointerException ex) {
        	_imageIDLength=0;
            _imageIDStart=0;
            _imageIDEnd=0;
        }

        try {
            String s = rootNode.getConfiguration(FRAME).getValue();
            _frame = stringToRectF(s);
        } catch (Exception e) {
        }

        // RunWhenActive left absent keeps autoplay off.
        PListObject autoplay = rootNode.getConfigurationObject(RUNWHENACTIVE);
        if (autoplay !=null) {
            if (autoplay.getType()==PListObjectType.TRUE) {
                _runWhenActive=true;
            }else{
                _runWhenActive=false;
            }
        }
        // Has to run after the format and id fields are set, because the names are built from
        // them.
        parseImage360FormatToStringName();



    }

    // Builds one file name per id: the id is zero-padded to the configured length and put in place of <Id>
    private void parseImage360FormatToStringName(){
        _listName=new ArrayList<String>();
        String format = _imageFormat;
        int idLength = _imageIDLength;
        int idStart = _imageIDStart;
        int idEnd = _imageIDEnd;
        // Both ends are inclusive. Format "img<Id>.jpg", length 3, start 1 and end 3 give
        // img001.jpg, img002.jpg and img003.jpg. If start is greater than end, the list stays
        // empty.
        for (int i = idStart; i <= idEnd; i++) {
            String id = Integer.toString(i);
            // Ids longer than idLength are not cut: with length 2, id 123 stays "123".
            while (id.length()<idLength) {
                id = '0' + id;
            }
            // A template without "<Id>" yields the same name for every id; with the default "jpg"
            // and range 0 to 0 the list is just "jpg".
            String name = format.replace("<Id>", id);
            _listName.add(name);
        }

    }


    public RectF getFrameRect() {
        return _frame;
    }

    public String getIamgeFormat() {
        return _imageFormat;
    }

    public int getImageIDEnd() {
        return _imageIDEnd;
    }

    public int getImageIDLENGTH() {
        return _imageIDLength;
    }

    public int getImageIDStart() {
        return _imageIDStart;
    }

    public List<String> getListName() {
        return _listName;
    }


    public boolean isAutoPlay() {
        return _runWhenActive;
    }

	@Override
	public void verifyWidget(PageInfo info) {
		if (isComplete == false) {
			// Each name is looked up in the folder holding the page file, together with the page's
			// source index.
			File list = new File(info.getFilePath());
			List<String> listName = getListName();
			for (String s : listName) {
				boolean hasMedia = ShareAndFileUtils.hasMediaFileAt(list.getParentFile(), s, info.getSourcePageIndex());
				// The first missing file leaves the widget incomplete, and the next call checks
				// every name again from the start.
				if (hasMedia == false) {
					return;
				}
			}
			
			// Also reached when the name list is empty.
			isComplete = true;			
		}

	}

}
