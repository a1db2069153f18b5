/*
 * Second listener handed to the device-removal dialog; its callback changes neither the list nor
 * the server.
 */
package melnevex.libv3.ui.base.setting;

import melnevex.lib.ui.dialog.DialogHelper;

class DeleteCancelListener implements DialogHelper.OnPositiveListener
{
	final DeleteClickListener clickListener;

	DeleteCancelListener(DeleteClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public void onConfirm()
	{

	}
}
