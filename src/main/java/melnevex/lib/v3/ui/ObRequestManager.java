package melnevex.lib.v3.ui;

import java.util.List;

public interface ObRequestManager
{

	void cancelRequests();

	void addRequests(List<com.octo.android.robospice.g.l.a_2<?>> requests, boolean isRobospice);

}
