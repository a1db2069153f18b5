package melnevex.lib.v3.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import melnevex.lib.download.ApiRequestManager;

public abstract class ObBasePageView extends RelativeLayout
{

	private ApiRequestManager pageModel;

	public ObBasePageView(Context context)
	{
		super(context);
	}

	protected void setPageModel(ApiRequestManager pageModel)
	{
		this.pageModel = pageModel;
	}

	protected ApiRequestManager getPageModel()
	{
		return pageModel;
	}

	abstract void setupViews();

	abstract void loadData();

	abstract void setupListeners();

	abstract void refresh();
}
