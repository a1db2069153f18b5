package melnevex.lib.v3.ui;

import melnevex.lib.ookbeeme.service.UserSession;

public interface ObServiceHolder
{

	// access for all service typed
	void setService(UserSession<?> service);

	// access for all service typed
	UserSession<?> getService();
}
