/*
 * Widget for a numbered sequence of images. The constructor reads a file-name pattern, an id range
 * with a digit count, a frame and a RunWhenActive flag, then expands them into one file name per
 * id. checkReady marks the widget ready only when every generated file exists beside the page
 * file. It returns at the first missing file, so later calls check the whole list again.
 */
package melnevex.lib.interactive.widget;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;

import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.storage.AppUtils;

public class Image360Widget extends BaseWidget {
	
	private static final String KEY_IMAGE_FORMAT = "ImageFormat";
	private static final String KEY_IMAGE_ID_LENGTH = "ImageIdLength";
	private static final String KEY_IMAGE_ID_START = "ImageIdStart";
	private static final String KEY_IMAGE_ID_END = "ImageIdEnd";
	private static final String KEY_FRAME = "Frame";
	private static final String KEY_RUN_WHEN_ACTIVE = "RunWhenActive";
	
	/**
	 * This default has no <Id> placeholder, so without ImageFormat every generated name is the
	 * same "jpg".
	 */
	private String imageFormat = "jpg";
	private int idLength = 0;
	private int idStart = 0;
	private int idEnd = 0;
	private RectF frame = new RectF();
	
	private boolean runWhenActive = false;
	private List<String> imageFileNames = new ArrayList<String>();
	
	@Override
	public void checkReady(PageInfo pi) {
		if (!ready) {
	        final File pageFile = new File(pi.getFilePath());
			for (final String s : imageFileNames) {
				pi.getSourcePageIndex();
				final boolean val = AppUtils.hasInteractiveFile(pageFile.getParentFile(), s);
				if (!val)
					return;
			}
			
	        // Reached only when every name was found, which includes the case of an empty list.
	        ready = true;
		}
	}
	
	public Image360Widget(final Dict e) {
		super(e);
		type = WidgetType2.ImageView360;

		try {
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_IMAGE_FORMAT);
			imageFormat = attr.getValue();
		
		} catch (final NullPointerException ex) {
			//ignore
		}
		
		// The three integers are read together. If any lookup yields null, all three are reset to
		// 0, so a partial range is never kept.
		try {
			final com.longevitysoft.android.xml.plist.domain.Integer attr = e.getConfigurationInteger(KEY_IMAGE_ID_LENGTH);
			idLength = attr.getValue();

			final com.longevitysoft.android.xml.plist.domain.Integer attr2 = e.getConfigurationInteger(KEY_IMAGE_ID_START);
			idStart = attr2.getValue();

			final com.longevitysoft.android.xml.plist.domain.Integer attr3 = e.getConfigurationInteger(KEY_IMAGE_ID_END);
			idEnd = attr3.getValue();
		} catch (final NullPointerException ex) {
			// With the range 0..0, buildFileNames still produces one name, for id "0".
			idLength = 0;
			idStart = 0;
			idEnd = 0;
		}
		
		try {
			final com.longevitysoft.android.xml.plist.domain.String attr = e.getConfiguration(KEY_FRAME);
			frame = parseRectF(attr.getValue());

		} catch (final Exception ex) {
			// TODO - handle case where attr could not be parsed				
		}
		
		{
			final PListObject attr = e.getConfigurationObject(KEY_RUN_WHEN_ACTIVE);
			if (attr != null)
				runWhenActive = attr.getType() == PListObjectType.TRUE;
		}
		
		// Must come after the reads above, since the names are built from the parsed format and
		// range.
		buildFileNames();
		
	}

	// replaces "<Id>" in the format with each zero-padded id from start to end
	private void buildFileNames()
	{
		// Replaces the list, so a repeated call discards earlier names.
		imageFileNames = new ArrayList<String>();
		final String formatString = this.imageFormat;
		final int numDigits = this.idLength;
		final int startId = this.idStart;
		final int endId = this.idEnd;

		// The range is inclusive: start 3 and end 5 give three names, and an end below the start
		// gives none.
		for (int i = startId; i <= endId; i++)
		{
			String entry = Integer.toString(i);
			// Left-pads with zeros up to numDigits; e.g. id 7 with length 3 gives "007", while
			// longer ids are left unchanged.
			while (entry.length() < numDigits)
			{
				entry = "0" + entry;
			}

			// Every "<Id>" occurrence is replaced; e.g. "img_<Id>.jpg" with id 7 and length 3
			// gives "img_007.jpg".
			final String fileName = formatString.replace("<Id>", entry);
			imageFileNames.add(fileName);
		}
		
	}
	
	public RectF getFrame() {
		return frame;
	}
	
	public String getImageFormat() {
		return imageFormat;
	}
	
	public int getIdEnd() {
		return idEnd;
	}
	
	public int getIdLength() {
		return idLength;
	}
	
	public int getIdStart() {
		return idStart;
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<String> getImageFileNames() {
		return imageFileNames;
	}
	
	public boolean isRunWhenActive() {
		return runWhenActive;
	}
	

}
