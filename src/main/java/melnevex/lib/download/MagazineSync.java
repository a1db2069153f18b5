/*
 * Applies the same reconciliation to whole magazines. The constructor removes local magazines that
 * are absent from the server map, changing the caller's map. computeUpdates then classifies each
 * server magazine as new or needing an update and records it in newCodes or updatedCodes. Covers
 * are checked and deleted through each magazine's latest issue.
 */
package melnevex.lib.download;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineInfo;
import melnevex.lib.device.StorageHelper;

public class MagazineSync 
{
	private Map<String, MagazineInfo> magazines;
	private Map<String, MetaMagazineInfo> metaMap;
	private List<String> updatedCodes = new ArrayList<String>();
	private List<String> newCodes = new ArrayList<String>();
		
	public MagazineSync(Map<String, MagazineInfo> mags, Map<String, MetaMagazineInfo> metas) 
	{
		magazines = mags;
		metaMap = metas;
		
		removeStale();
	}
	
	private void removeStale() 
	{
		List<String> stales = new ArrayList<String>();
		
		for(MagazineInfo mi : magazines.values())
		{
			if(!metaMap.containsKey(mi.getMagazineCode()))
				stales.add(mi.getMagazineCode());
		}
		
		for (String string : stales) 
		{
			magazines.remove(string);
		}
	}
	
	/**
	 * Checks a fixed path built from the root dir. For example, head code H1 and issue code I7
	 * give root/obmagazine/H1/I7/Cover.JPEG, because the enum prints its name.
	 */
	private boolean hasCover(MagazineIssueInfo aIssue)
	{
		if(aIssue == null) return false;
		
		String coverPath = StorageHelper.getRootDir() 
				+ "/obmagazine/" 
				+ aIssue.getHeadCode() 
				+ "/" + aIssue.getMagazineIssueCode() 
				+ "/Cover." + Bitmap.CompressFormat.JPEG;
		
		if(new File(coverPath).exists())
		{
			return true;
		}
		
		return false;
	}
	
	public List<String> computeUpdates()
	{
		List<String> updated = new ArrayList<String>();
		
		for(MetaMagazineInfo magMeta : metaMap.values())
		{
			String code = magMeta.getCode();
			MagazineInfo magLocal = magazines.get(code);
			
			if(magLocal == null) 
			{
				updated.add(code);	
				newCodes.add(code);
			    continue;
			}
			
			boolean hasCover = hasCover(magLocal.getLastedMagazineIssueInfo());
			
			// A magazine with no cover path, or with no cover file on disk, is refetched
			// regardless of its hash.
			if(magLocal.getCoverPath() == null || !hasCover)
			{
				updated.add(code);
				updatedCodes.add(code);
				continue;
			}
			
			if(!magLocal.getHesh().equals(magMeta.getHash()))
			{
				// Deletes the old cover with storage type 0 before marking the magazine updated.
				if(hasCover)
					ShareAndFileUtils.deleteCover(magLocal.getLastedMagazineIssueInfo(), 0);

				updated.add(code);
				updatedCodes.add(code);
				continue;
			}
		}
		
		return updated;
	}
	
	public List<String> getNewCodes() {
		return newCodes;
	}

	public List<String> getUpdatedCodes() {
		return updatedCodes;
	}

}
