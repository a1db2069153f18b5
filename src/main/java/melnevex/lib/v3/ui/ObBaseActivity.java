package melnevex.lib.v3.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import melnevex.lib.ookbeeme.service.UserSession;

abstract class ObBaseActivity extends FragmentActivity implements ObPageCallbacks, ObServiceHolder
{


	protected UserSession<?> service;

	@Override
	public void setService(UserSession<?> service)
	{
		this.service = service;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public UserSession<?> getService()
	{
		return service;
	}
}
