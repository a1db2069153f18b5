package melnevex.lib.v3.ui;

import java.util.List;

public interface ObRequestManager
{

	void cancelRequests();

	void addRequests(List<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>> requests, boolean isRobospice);

}
