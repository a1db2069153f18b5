/*
 * Image widget read from a Dict: an image file name, a frame, an Opaque flag and, when a
 * Subwidgets array is present, that array handed to loadSubwidgets. checkReady first asks each
 * nested widget to check itself and stops at the first one that is not ready. Only then does it
 * mark this widget ready, if its own image file exists beside the page file.
 */
package melnevex.lib.interactive.widget;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.storage.AppUtils;

public class ImageWidget2 extends BaseWidget
{
	private static final String KEY_FRAME = "Frame";
	private static final String KEY_IMAGE_FILE_NAME = "ImageFileName";
	private static final String KEY_SUBWIDGETS = "Subwidgets";
	private static final String KEY_WIDGET_TYPE = "WidgetType";
	private static final String KEY_OPAQUE = "Opaque";

	private List<BaseWidget> subwidgets = new ArrayList<BaseWidget>();
		
	private RectF frame = new RectF();
	private String imageFileName = "";
	
	private boolean opaque;
	
	
	public ImageWidget2(final Dict e)
	{
		super(e);
		type = WidgetType2.ImageWidget;

		try
		{
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_IMAGE_FILE_NAME);
			imageFileName = attr.getValue();

		}
		catch (final NullPointerException ex)
		{
			// ignore
		}

		try
		{
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_FRAME);
			frame = parseRectF(attr.getValue());

		}
		catch (final Exception ex)
		{
			// TODO - handle case where attr could not be parsed
		}

		final Array ssets = e.getConfigurationArray(KEY_SUBWIDGETS);
		if (ssets != null)
			loadSubwidgets(ssets);
				
		{
			// Opaque defaults to true when absent; a present value counts as true only when it is
			// a plist true.
			final PListObject attr = e.getConfigurationObject("Opaque");
			if (attr == null)
				opaque = true;
			else
				opaque = attr.getType() == PListObjectType.TRUE;
		}
		
	}

	public void loadSubwidgets(final Array ssets) {
    }

	public RectF getFrame()
	{
		return frame;
	}

	public String getImageFileName()
	{
		return imageFileName;
	}

	public List<BaseWidget> getSubwidgets()
	{
		return subwidgets;
	}

	@Override
	public void checkReady(final PageInfo pageInfo)
	{
		final File pageFile = new File(pageInfo.getFilePath());
		if (!ready)
		{
			// Children are checked before the image, so a child that is not ready delays readiness
			// even when this image exists.
			for (final BaseWidget e : subwidgets)
			{
				e.checkReady(pageInfo);
				if (!e.ready)
					return;
			}
			
			final boolean val = AppUtils.hasInteractiveFile(pageFile.getParentFile(), imageFileName);
			ready = val;
		}
	}
}
