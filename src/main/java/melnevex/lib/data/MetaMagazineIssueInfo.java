/*
 * Holds an issue's book code, revision, sort index and hash, all set only at construction. The
 * three-argument constructor passes an empty hash, so that path never leaves the hash null.
 */
package melnevex.lib.data;

public class MetaMagazineIssueInfo {
	public MetaMagazineIssueInfo(String code, int revision, int sortIndex)
	{
		this(code, revision, sortIndex, "");
	}
	
	public MetaMagazineIssueInfo(String code, int revision, int sortIndex, String hashCode)
	{
		_bookCode = code;
		_sortIndex = sortIndex;
		_revision = revision;
		_hashCode = hashCode;
	}
	
	public String getBookCode()
	{
		return _bookCode;
	}
	
	public String getHashCode()
	{
		return _hashCode;
	}
	
	public int getRevision()
	{
		return _revision;
	}
	
	public int getSortIndex()
	{
		return _sortIndex;
	}
	
	private String _hashCode;
	private String _bookCode;
	private int _revision;
	private int _sortIndex;
}
