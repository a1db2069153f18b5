package melnevex.lib.v3.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.network.spice.request.RequestRegistry;

public abstract class ObBaseFragment extends ObFragmentBase implements  ObRequestManager
{

	protected List<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>> requests2 = new ArrayList<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>>();

	@Override
	public void cancelRequests()
	{
		for (com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?> req : requests2) req.cancel();
		requests2.clear();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void addRequests(List<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>> requests, boolean isRobospice)
	{
		if (isRobospice) requests2.addAll(requests);
		else
			RequestRegistry.getInstance().registerRequests(requests);
	}



}
