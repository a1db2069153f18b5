/*
 * Runs when removal is confirmed: drops the device from the adapter's shared list, asks the
 * fragment to remove it on the server, shows the empty text once no rows remain, logs the removal
 * and redraws the list.
 */
package melnevex.libv3.ui.base.setting;

import android.view.View;

import melnevex.lib.ui.dialog.DialogHelper;

class DeleteConfirmListener implements DialogHelper.OnConfirmListener
{
	final DeleteClickListener clickListener;

	DeleteConfirmListener(DeleteClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public void onConfirmClick()
	{
		clickListener.adapter.items.remove(clickListener.device);
		clickListener.adapter.fragment.removeDevice(clickListener.device);
		if (clickListener.adapter.items.size() == 0)
		{
			clickListener.adapter.fragment.emptyText.setVisibility(View.VISIBLE);
		}

		clickListener.adapter.fragment.getContextTracker().logDeviceRemoved(clickListener.device.getDeviceId());
		clickListener.adapter.notifyDataSetChanged();
	}
}
