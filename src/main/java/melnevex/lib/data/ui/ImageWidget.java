/*
 * Reads a single image from a plist dictionary: its file name, frame, opacity and the interactive
 * child widgets laid over it. verifyWidget first verifies those children, then checks that the
 * image file exists, and sets isComplete only when both checks pass.
 */
package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;

public class ImageWidget extends WidgetInfo{

	private static final String KEY_WIDGETTYPE = "WidgetType";
	private static final String FRAME = "Frame";
	private static final String IMAGEFILENAME = "ImageFileName";
	private static final String OPAQUE = "Opaque";	
	private static final String SUBWIDGET="Subwidgets";
	/**
	 * Empty when ImageFileName cannot be read.
	 */
	private String _imageFileName ="";
	private RectF _frame =new RectF();
	private boolean _opaque;
	private List<WidgetInfo> _subWidget = new ArrayList<WidgetInfo>();
	
	public ImageWidget(Dict rootNode) {
		super(rootNode);
		_widgetType = WidgetType.ImageWidget;

        // Only a NullPointerException is caught, which keeps the empty name.
        try{
        	_imageFileName=rootNode.getConfiguration(IMAGEFILENAME).getValue();
		}catch(NullPointerException ex){}

        try {
            String s = rootNode.getConfiguration(FRAME).getValue();
            _frame = stringToRectF(s);
        } catch (Exception e) {
        }

        // Unlike the frame, this step is not wrapped in a try, so an exception from a child entry
        // propagates out of the constructor.
        Array subwidget = rootNode.getConfigurationArray(SUBWIDGET);
        if (subwidget !=null) {
        	initSubwidget(subwidget);
        }

        // Missing Opaque means opaque; a present value other than plist true means not opaque.
        PListObject op = rootNode.getConfigurationObject(OPAQUE);
        if (op == null) {
            _opaque = true;
        }else{
            if (op.getType() == PListObjectType.TRUE) {
                _opaque = true;
            }else{
                _opaque = false;
            }
        }
    }
	
    public RectF getFrame() {
        return _frame;
    }
    
    public String getImageFileName() {
        return _imageFileName;
    }

    public List<WidgetInfo> getSubWidget() {
    	return _subWidget;
    }

    
    /**
     * Uses the same type-to-constructor mapping as ImageScrollWidget.initSubwidget but loops over
     * the whole array itself. Nested ImageWidget entries and unknown types are dropped.
     */
    public void initSubwidget(Array subwidget) {
        for (PListObject sub : subwidget) {
            Dict node = (Dict) sub;
            WidgetType type = PageFullInfo.fromString(node.getConfiguration(KEY_WIDGETTYPE).getValue());
            WidgetInfo widget = null;
            if (type == WidgetType.SlideshowButton) {
            	widget = new SlideshowButton(node);
            } else if (type == WidgetType.PopupVideoButton) {
            	widget = new PopupVideoButton(node);
            } else if (type == WidgetType.PageLink) {
            	widget = new PageLink(node);
            } else if (type == WidgetType.UrlLink) {
            	widget = new UrlLink(node);
            } else if (type == WidgetType.EmailLink) {
            	widget = new EmailLink(node);
            } else if (type == WidgetType.EmbeddedVideo) {
            	widget = new EmbeddedVideo(node);
            } else if (type == WidgetType.ImageView360) {
            	widget = new ImageView360(node);
            } else if (type == WidgetType.AudioPlayer) {
            	widget = new AudioPlayer(node);
            } else if (type == WidgetType.ImageScrollWidget) {
            	widget = new ImageScrollWidget(node);
            } 

            if (widget != null) {
            	_subWidget.add(widget);
            }
        }
    }
	
	@Override
	public void verifyWidget(PageInfo info) {
		File list = new File(info.getFilePath());
		if (isComplete == false) {
			// Each child is verified and then checked in turn; the first child still incomplete
			// stops the call before the image file is looked at.
			for (WidgetInfo widget : _subWidget) {
				widget.verifyWidget(info);
				if (widget.isComplete == false) {
					return;
				}
			}

			// The image is looked up beside the page file under the page's source index; if it is
			// missing, the widget stays incomplete and the next call runs the children again.
			boolean hasMedia = ShareAndFileUtils.hasMediaFileAt(list.getParentFile(), _imageFileName, info.getSourcePageIndex());
			if (hasMedia == true) {
				isComplete = true;
			}
		}
	}


}
