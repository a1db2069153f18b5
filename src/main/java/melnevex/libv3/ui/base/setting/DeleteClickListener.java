/*
 * Responds to a device row's delete button by opening a two-button confirmation dialog whose
 * title, message and button labels come from string resources of the adapter's fragment activity.
 */
package melnevex.libv3.ui.base.setting;

import android.content.res.Resources;
import android.view.View;

import melnevex.lib.ookbeeme.service.account.device.DeviceInfo;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.ResourceUtils;

class DeleteClickListener implements View.OnClickListener
{
	final DeviceAdapter adapter;
	final DeviceInfo device;

	DeleteClickListener(DeviceAdapter adapter, DeviceInfo device)
	{
		this.adapter = adapter;
		this.device = device;
	}

	@Override
	public void onClick(View v)
	{
		final Resources resource = ResourceUtils.getResources(adapter.fragment.getActivity());
		// Passes itself to both dialog listeners so the confirm path can reach the adapter and the
		// device this row was bound to.
		DialogHelper.showTwoButtonDialog(adapter.fragment.getActivity(), true, resource.getString(ResourceIds.StringIds.remove_device_title), resource.getString(ResourceIds.StringIds.remove_device_message), resource.getString(ResourceIds.StringIds.remove_device_confirm), resource.getString(ResourceIds.StringIds.remove_device_cancel), true, true, new DeleteConfirmListener(this), new DeleteCancelListener(this));
	}
}
