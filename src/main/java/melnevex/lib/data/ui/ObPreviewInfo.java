/*
 * Holds the magazine, the issue, a subscription list and an integer magazine type exactly as they
 * were passed in. The fields are package-private, so code in the same package can read them
 * directly as well as through the getters.
 */
package melnevex.lib.data.ui;

import java.util.List;

import melnevex.lib.data.MagazineInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.SubscriptionInfo;

public class ObPreviewInfo {
	

	MagazineInfo _magazineInfo=null;
	MagazineIssueInfo _magazineIssueInfo=null;
	/**
	 * Stored by reference, so later changes to the caller's list show through getSubscriptionInfo.
	 */
	List<SubscriptionInfo> _subscription=null;
	int _magazineType=0;
	
	public ObPreviewInfo(MagazineInfo m, MagazineIssueInfo mi,List<SubscriptionInfo> s,int type) {
		_magazineInfo=m;
		_magazineIssueInfo=mi;
		_subscription=s;
		_magazineType=type;
	}
	
	public MagazineInfo getMagazineInfo() {
		return _magazineInfo;
	}
	
	public MagazineIssueInfo getMagazineIssueInfo() {
		return _magazineIssueInfo;
	}
	
	public int getMagazineType() {
		return _magazineType;
	}
	
	public List<SubscriptionInfo> getSubscriptionInfo(){
		return _subscription;
	}
	

}
