package melnevex.lib.v3.ui;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.network.spice.request.RequestRegistry;

public abstract class ObBaseConnectionFragmentActivity extends ObBaseActivity implements ObRequestManager
{

	protected List<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>> requests = new ArrayList<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>>();

	@Override
	public void cancelRequests()
	{
		for (com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?> req : requests) req.cancel();
		requests.clear();
	}

	@Override
	public void addRequests(List<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>> requests, boolean isv2)
	{
		if (isv2) this.requests.addAll(requests);
		else
			RequestRegistry.getInstance().registerRequests(requests);
	}

}
