/*
 * Compares locally known magazine issues with the server's issue metadata, keyed by issue code.
 * The constructor first drops local entries that the server no longer lists, which changes the
 * caller's map. computeUpdates then sorts each server code into new or updated and deletes
 * outdated covers along the way; the results are read through getNewCodes and getUpdatedCodes.
 * storageType selects where cover files are looked up and deleted.
 */
package melnevex.lib.download;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

public class MagazineIssueSync 
{
	private Map<String, MagazineIssueInfo> issueMap;
	private Map<String, MetaMagazineIssueInfo> metaMap;
	/**
	 * Filled only by computeUpdates, and each call appends without clearing, so a second call adds
	 * every code again.
	 */
	private List<String> updatedCodes = new ArrayList<String>();
	private List<String> newCodes = new ArrayList<String>();
	private List<MagazineIssueInfo> issues = new ArrayList<MagazineIssueInfo>();
	private int storageType;
	
	public MagazineIssueSync(Map<String, MagazineIssueInfo> magazineMap,
			Map<String, MetaMagazineIssueInfo> serverMap, int aStorageType) 
	{
		issueMap = magazineMap;
		metaMap = serverMap;
		storageType = aStorageType;
		
		removeStale();
	}
	
	/**
	 * Returns, in remote order, each remote book code that no local issue code equals, using a
	 * nested linear scan of remote size times local size comparisons.
	 */
	private List<String> findMissingCodes(List<MagazineIssueInfo> localColl, List<MetaMagazineIssueInfo> remoteColl)
	{
		List<String> missings = new ArrayList<String>();
		
		int localSize = localColl.size();
		int remoteSize = remoteColl.size();
		
		for (int i = 0; i < remoteSize; i++)
		{
			String remoteCode = remoteColl.get(i).getBookCode();

			boolean found = false;
			
			for (int j = 0; j < localSize; j++) 
			{
				String localCode = localColl.get(j).getMagazineIssueCode();
				if(remoteCode.equals(localCode))
				{
					found = true;
					break;
				}
			}

			if(!found)
			{
				missings.add(remoteCode);
			}
		}
		
		return missings;
	}
	
	/**
	 * An issue counts as downloaded when its cover file exists for this storage type.
	 */
	private boolean isDownloaded(MagazineIssueInfo remote)
	{
		if(remote == null) return false;
		
		if(ShareAndFileUtils.getCoverFile(remote, storageType).exists())
			return true;
		
		return false;
	}
	
	public void removeStale() 
	{
		List<String> stales = new ArrayList<String>();
		
		for(MagazineIssueInfo mi : issueMap.values())
		{
			if(!metaMap.containsKey(mi.getMagazineIssueCode()))
				stales.add(mi.getMagazineIssueCode());
		}
		
		for (String string : stales) 
		{
			issueMap.remove(string);
		}
	}
	
	/**
	 * Example: the server lists A, B and C, and locally A has its cover and a matching hash while
	 * B has no cover. The result holds B and C in map iteration order, newCodes gets C,
	 * updatedCodes gets B, and A is left untouched. A local issue with a null or different hash
	 * loses its cover and goes to updatedCodes.
	 */
	public List<String> computeUpdates()
	{
		List<String> updated = new ArrayList<String>();
		
		for(MetaMagazineIssueInfo magMeta : metaMap.values())
		{
			String code = magMeta.getBookCode();
			MagazineIssueInfo magLocal = issueMap.get(code);
			
			if(magLocal == null) 
			{
				updated.add(code);	
				newCodes.add(code);
			    continue;
			}
			
			boolean downloaded = isDownloaded(magLocal);
			boolean emptyHash = magLocal.getHashCode() == null;
			
			if(!downloaded)
			{
				updated.add(code);
				updatedCodes.add(code);
				continue;
			}
			
			if(emptyHash || !magLocal.getHashCode().equals(magMeta.getHashCode()))
			{
				if(downloaded)
					ShareAndFileUtils.deleteCover(magLocal, storageType);

				updated.add(code);
				updatedCodes.add(code);
				continue;
			}
		}
		
		return updated;
	}

	public List<String> getNewCodes()
	{
		return newCodes;
	}

	public List<String> getUpdatedCodes()
	{
		return updatedCodes;
	}

	public List<MagazineIssueInfo> getIssues()
	{
		return issues;
	}

	public void setIssues(List<MagazineIssueInfo> issues) {
		this.issues = issues;
	}
}
