package melnevex.lib.v3.ui;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.UserSession;

abstract class ObFragmentBase extends Fragment implements ObPageCallbacks, ObServiceHolder
{

	protected List<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>> requests = new ArrayList<com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<?>>();

	protected UserSession<?> service;

	@Override
	public void dismissDialog()
	{
	}

	@Override
	public void showDialog(int dialogId)
	{
	}

	@Override
	public void setService(UserSession<?> service)
	{
		this.service = service;
	}

	@Override
	public UserSession<?> getService()
	{
		return service;
	}
}
