package melnevex.lib.v3.ui;

interface ObPageCallbacks
{

	public void showDialog(int dialogId);

	public void dismissDialog();

}
