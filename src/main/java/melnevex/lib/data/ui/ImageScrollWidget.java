/*
 * Reads a scrolling image container from a plist dictionary: its frame, opacity, scroll direction,
 * paging flag and child widgets. The constructor splits the children into two lists. Image
 * children go into one list, and every other child that initSubwidget can map goes into a second
 * list. verifyWidget uses both lists to decide when the container counts as complete.
 */
package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;

public class ImageScrollWidget extends WidgetInfo{
	
	/**
	 * Values read from the ScrollDirection integer; vertical (0) is kept whenever that key cannot
	 * be read.
	 */
	public static final int SCROLLDIRECT_VERTICAL = 0;
	public static final int SCROLLDIRECT_HORIZONTAL = 1;
	
	private static final String KEY_WIDGETTYPE = "WidgetType";
	private static final String FRAME = "Frame";
	private static final String OPAQUE = "Opaque";
	private static final String SUBWIDGET="Subwidgets";
	private static final String SCROLLDIRECTION="ScrollDirection";
	private static final String PAGEINGENABLE="PagingEnabled";
	
	/**
	 * True when the Opaque key is missing or holds a plist true; any other value type makes it
	 * false.
	 */
	private boolean _opaque;
	/**
	 * A zero rectangle remains when Frame is missing or cannot be parsed.
	 */
	private RectF _frame = new RectF(0,0,0,0);
	public int _scrolldirection=SCROLLDIRECT_VERTICAL;
	private List<ImageWidget> _listImageWidget = new ArrayList<ImageWidget>();
	/**
	 * Holds only the non-image children that initSubwidget recognises; unrecognised types are
	 * never stored.
	 */
	private List<WidgetInfo> _subWidget = new ArrayList<WidgetInfo>();
	/**
	 * True only when PagingEnabled is present and holds a plist true.
	 */
	private boolean isPageingEnable;

	private int totalFile;
	private int successFile;

	public ImageScrollWidget(Dict rootNode){
		super(rootNode);
		
		_widgetType = WidgetType.ImageScrollWidget;
		
		// Any exception while reading or parsing Frame is swallowed, so the zero rectangle stays.
		try {
			String s = rootNode.getConfiguration(FRAME).getValue();
			_frame = stringToRectF(s);
		} catch (Exception e) {
		}
		
		PListObject op = rootNode.getConfigurationObject(OPAQUE);
		if (op == null){
			_opaque = true;
		}else{
			if (op.getType() == PListObjectType.TRUE){
				_opaque = true;
			}else{
				_opaque = false;
			}			
		}
		
		// The whole loop shares one try block, so an exception on one entry ends the loop, for
		// example a non-dictionary entry failing the cast. Children added before that entry
		// remain.
		try{
	        Array subwidget = rootNode.getConfigurationArray(SUBWIDGET);
	        
	        // Image widgets are kept apart; every other subwidget goes through initSubwidget
	        if (subwidget != null) {
	            for (PListObject sub : subwidget) {
	                Dict node = (Dict) sub;
	                WidgetType type = PageFullInfo.fromString(node.getConfiguration(KEY_WIDGETTYPE).getValue());
	                
	                if (type == WidgetType.ImageWidget) {
	        			ImageWidget  widget = new ImageWidget(node);
	        			_listImageWidget.add(widget);    	                	
	                }else{
	                	initSubwidget(sub);	
	                }
	            }
	        }		
		}catch(Exception ex){
			
		}
		
		// If the integer cannot be read, the exception is swallowed and the vertical default
		// stays.
		try{
			_scrolldirection = rootNode.getConfigurationInteger(SCROLLDIRECTION).getValue();
		}catch(Exception ex){
			
		}
		
		PListObject pagingEnable = rootNode.getConfigurationObject(PAGEINGENABLE);
		if (pagingEnable==null) {
			isPageingEnable=false;
		}else{
			if (pagingEnable.getType() == PListObjectType.TRUE) {
				isPageingEnable=true;
			}else{
				isPageingEnable=false;
			}
		}
		
		
	}
	
	public RectF getFrame() {
		return _frame;
	}
	
	public List<ImageWidget> getListImageWidget() {
		return _listImageWidget;
	}
	
	public int getScrollDirection() {
		return _scrolldirection;
	}
	
	public List<WidgetInfo> getSubWidget() {
		return _subWidget;
	}
	
	/**
	 * Maps the entry's WidgetType to a constructor. A nested ImageScrollWidget parses its own
	 * children recursively. ImageWidget is not among the mapped types, so an image entry passed
	 * here is dropped, as is any unknown type.
	 */
	public void initSubwidget(PListObject sub) {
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
	
	public boolean isOpaque() {
		return _opaque;
	}
	
	@Override
	public void verifyWidget(PageInfo info){
		// Once complete, later calls do nothing. Image children are verified in order, and the
		// first one still incomplete returns at once, so the images after it wait for a later
		// call. Other children are not verified here; only their current isComplete flag is read.
		if (isComplete == false) {

			for (ImageWidget widget : _listImageWidget) {
				widget.verifyWidget(info);
				if (widget.isComplete == false) {
					return;
				}
			}

			for (WidgetInfo widget : _subWidget) {
				if (widget.isComplete == false) {
					return;
				}
			}

			// Reached only when every child in both lists is complete; with both lists empty the
			// widget completes on its first call.
			isComplete = true;
		}
	}		
}
