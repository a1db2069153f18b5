/*
 * Builds a publication description from a property-list Dict: background colour, name,
 * description, table-of-contents page name, single-cover flag and pages. The constructor does all
 * parsing once. The getters then read stored fields and two maps, one from page id string to
 * PageFullInfo and one from page name back to its numeric id. Missing string keys fall back to a
 * shared empty-string default, and an absent or unrecognised colour leaves INVALID_POSITION as a
 * marker.
 */
package melnevex.lib.data;

import android.graphics.Color;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PListInfo {
	private final static String KEY_DEFAULTPAGE_BACKGROUND_COLOR = "DEFAULTPAGEBACKGROUNDCOLOR";
	private final static String KEY_DESCRIPTION = "DESCRIPTION";
	private final static String KEY_HASSINGLECOVERPAGE = "HASSINGLECOVERPAGE";
	private final static String KEY_NAME = "NAME";
	private final static String KEY_PAGES = "PAGES";
	private final static String KEY_TABLEOFCONTENTPAGENAME = "TABLEOFCONTENTPAGENAME";
	private final static String KEY_ISSUCCESSFULLY = "ISSUCCESSFULLY";
	/**
	 * Shared by all instances and created by the first constructor call. They serve as fallbacks
	 * for getConfigurationWithDefault, so changing them changes the default every later lookup
	 * sees.
	 */
	public static com.longevitysoft.android.xml.plist.domain.String DEFAULT_STRING;
	public static com.longevitysoft.android.xml.plist.domain.Integer DEFAULT_INTEGER;
	
	/**
	 * Serves as the not-found result of getSorcePageIndexFromPageName and as the unset value of
	 * the background colour.
	 */
	public static final int INVALID_POSITION = -99;
	
	public PListInfo(Dict dict)
	{
		if(DEFAULT_STRING == null)
		{
			DEFAULT_STRING = new com.longevitysoft.android.xml.plist.domain.String();
			DEFAULT_STRING.setValue("");
			
			DEFAULT_INTEGER = new com.longevitysoft.android.xml.plist.domain.Integer();
			DEFAULT_INTEGER.setValue(0);
		}
		
		// upper-case all top level keys so lookups below are case-insensitive
		Map<String, PListObject> mapObject = dict.getConfigMap();
		Map<String, PListObject> mapObjectNew = new HashMap<String, PListObject>();
		Iterator<Entry<String, PListObject>> i = mapObject.entrySet().iterator();
		
		while(i.hasNext())
		{
			Entry<String, PListObject> obj = i.next();
			mapObjectNew.put(obj.getKey().toUpperCase(), obj.getValue());
		}
		// The rebuilt map replaces the map inside the caller's Dict, so the Dict passed in is
		// changed. If two keys differ only in case, one overwrites the other. Keys nested under
		// PAGES keep their case.
		dict.setConfigMap(mapObjectNew);
		
		com.longevitysoft.android.xml.plist.domain.String value =  (com.longevitysoft.android.xml.plist.domain.String)dict.getConfigurationWithDefault(KEY_DEFAULTPAGE_BACKGROUND_COLOR, null);
		if(value != null)
		{
			String color = value.getValue();
			if(color != null)
			{
				// A value containing # goes to Color.parseColor, which throws
				// IllegalArgumentException on a malformed string and aborts the constructor. Other
				// values are matched by name after upper-casing, and an unlisted name leaves the
				// colour unset.
				if(color.contains("#"))
				{
					mBackgroundColor = Color.parseColor(color);
				}
				else
				{
					String colorUp = color.toUpperCase();
					if(colorUp.equals("BLACK"))
					{
						mBackgroundColor = Color.BLACK;
					}
					else if(colorUp.equals("WHITE"))
					{
						mBackgroundColor = Color.WHITE;
					}
					else if(colorUp.equals("BLUE"))
					{
						mBackgroundColor = Color.BLUE;
					}
					else if(colorUp.equals("CYAN"))
					{
						mBackgroundColor = Color.CYAN;
					}
					else if(colorUp.equals("GREEN"))
					{
						mBackgroundColor = Color.GREEN;
					}
					else if(colorUp.equals("YELLOW"))
					{
						mBackgroundColor = Color.YELLOW;
					}
					else if(colorUp.equals("GRAY"))
					{
						mBackgroundColor = Color.GRAY;
					}
					else if(colorUp.equals("DARKGRAY") || colorUp.equals("DKGRAY"))
					{
						mBackgroundColor = Color.DKGRAY;
					}
					else if(colorUp.equals("MAGENTA"))
					{
						mBackgroundColor = Color.MAGENTA;
					}
					else if(colorUp.equals("LTGRAY") || colorUp.equals("LIGHTGRAY"))
					{
						mBackgroundColor = Color.LTGRAY;
					}
					else if(colorUp.equals("RED"))
					{
						mBackgroundColor = Color.RED;
					}
				}
			}
		}
		
		_description = ((com.longevitysoft.android.xml.plist.domain.String)dict.getConfigurationWithDefault(KEY_DESCRIPTION, DEFAULT_STRING)).getValue();
		_name = ((com.longevitysoft.android.xml.plist.domain.String)dict.getConfigurationWithDefault(KEY_NAME, DEFAULT_STRING)).getValue();
		_tableOfContentPageName = ((com.longevitysoft.android.xml.plist.domain.String)dict.getConfigurationWithDefault(KEY_TABLEOFCONTENTPAGENAME, DEFAULT_STRING)).getValue();
		PListObject singleCover = dict.getConfigurationObject(KEY_HASSINGLECOVERPAGE);
		// Only a TRUE plist object counts; a missing key, FALSE or any other type gives false.
		_hasSingleCorver = (singleCover != null && singleCover.getType() == PListObjectType.TRUE) ? true : false;
		
		Dict pages = (Dict)dict.getConfigurationObject(KEY_PAGES);
		
		if(pages != null)
		{
			Set<String> key = pages.getConfigMap().keySet();
			// Counts every key under PAGES, including entries that are not dictionaries.
			_pageCount = key.size();
			for(String id:key)
			{
				PListObject objID = pages.getConfigurationObject(id);
				
				if(objID != null && objID.getType() == PListObjectType.DICT)
				{
					Dict dicPage = (Dict)objID;
					PageFullInfo _page = new PageFullInfo(dicPage);
					_pages.put(id, _page);
					// Each page key must be a decimal integer, or Integer.parseInt throws
					// NumberFormatException. If two pages share a name, whichever is visited last
					// wins.
					_pageLinkName.put(_page.getPageName(), Integer.parseInt(id));
				}
				else
				{
					PageFullInfo _page = new PageFullInfo(id);
					_pages.put(id, _page);
					_pageLinkName.put(_page.getPageName(), Integer.parseInt(id));
				}
			}
		}
	}

	public int getBackGroundColor()
	{
		return mBackgroundColor;
	}
	
	public String getDescription()
	{
		return _description;
	}

	public String getName()
	{
		return _name;
	}
	
	public PageFullInfo getPage(int id)
	{
		// The lookup uses the plain decimal form, so a page stored under key "01" is not found by
		// getPage(1), which asks for "1".
		return _pages.get(Integer.toString(id));
	}
	
	public int getPageCount()
	{
		return _pageCount;
	}
	
	public int getSorcePageIndexFromPageName(String pageName)
	{
		int sorcePage = INVALID_POSITION;
		try{
			// An unknown name makes get return null and the unboxing throw; the catch absorbs it,
			// so the method returns INVALID_POSITION (-99).
			sorcePage = (Integer)_pageLinkName.get(pageName);
		}catch(Exception e){
			
		}
		
		return sorcePage;
	}
	
	public String getTableOfContentPageName()
	{
		return _tableOfContentPageName;
	}
	
	public boolean hasSingleCover()
	{
		return _hasSingleCorver;
	}
	
	/**
	 * False until setSuccessFully is called, because the constructor never sets it.
	 */
	public boolean isSuccessfully()
	{
		return _isSuccessfully;
	}
	
	public boolean isSupportBackgroundColor()
	{
		return mBackgroundColor != INVALID_POSITION;
	}
	
	public void setDescription(String desc)
	{
		_description = desc;
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public void setSuccessFully(boolean successFully)
	{
		_isSuccessfully = successFully;
	}
	
	public void setTableOfContentPageName(String name)
	{
		_tableOfContentPageName = name;
	}
	
	private int mBackgroundColor = INVALID_POSITION;
	private String _description;
	private String _name;
	private Map<String, PageFullInfo> _pages = new HashMap<String, PageFullInfo>();
	private Map<String, Integer> _pageLinkName = new HashMap<String, Integer>();
	private int _pageCount;
	private String _tableOfContentPageName;
	private boolean _hasSingleCorver;
	private boolean _isSuccessfully;
}
