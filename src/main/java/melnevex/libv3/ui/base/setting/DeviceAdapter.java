/*
 * Binds each registered device to an inflated row showing its platform and local id, plus a delete
 * button whose click starts the removal dialog chain. The rows read a list shared with the
 * fragment, which the confirm listener also edits, so the adapter reads from that list instead of
 * the base class's storage.
 */
package melnevex.libv3.ui.base.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.account.device.DeviceInfo;
import melnevex.libv3.ResourceIds;

class DeviceAdapter extends ArrayAdapter<DeviceInfo>
{
	/**
	 * The same list object passed in by the fragment; it may be null, which getCount turns into
	 * zero rows.
	 */
	final List items;
	final RegisteredDevicesFragment fragment;

	DeviceAdapter(RegisteredDevicesFragment fragment, Context context, int resource, List list)
	{
		// The base class keeps its own empty list and the 0 layout is unused, since getItem,
		// getCount and getView are overridden.
		super(context, resource);

		this.fragment = fragment;
		items = list;
	}

	@Override
	public DeviceInfo getItem(int position)
	{
		return (DeviceInfo) items.get(position);
	}

	@Override
	public int getCount()
	{
		if (items == null)
			return 0;

		return items.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Instantiate a new View if convertView is null. If convertView is not
	 * null, set a new text on this convertView Return a new or recycled View.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = converViewLayout();
		}

		DeviceInfo device = getItem(position);

		TextView name = (TextView) view.findViewById(ResourceIds.ViewIds.device_name_text);
		TextView model = (TextView) view.findViewById(ResourceIds.ViewIds.device_model_text);
		TextView platform = (TextView) view.findViewById(ResourceIds.ViewIds.device_platform_text);
		TextView id = (TextView) view.findViewById(ResourceIds.ViewIds.device_id_text);

        // The platform goes in the name field, and a null platform shows as the literal text null.
        if (device.getDevicePlatform() == null) {
            name.setText("null");
        } else {
            name.setText(device.getDevicePlatform());
        }

		model.setVisibility(View.INVISIBLE);
		platform.setVisibility(View.INVISIBLE);
		id.setText(device.getDeviceLocalIdText());

		ImageView deleteButton = (ImageView) view.findViewById(ResourceIds.ViewIds.delete_button);

		TaggedLog.debug("ID", "localID " + device.getDeviceLocalIdText());
		TaggedLog.debug("ID", "MatchineID " + StorageHelper.fallbackPath);

		// A device whose local id text equals StorageHelper.fallbackPath gets no delete button;
		// any other row shows it again, which recycled views need.
		if (device.getDeviceLocalIdText().equals(StorageHelper.fallbackPath))
		{
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			deleteButton.setVisibility(View.VISIBLE);
		}

		deleteButton.setOnClickListener(new DeleteClickListener(this, device));

		return view;
	}

	private View converViewLayout()
	{
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceIds.LayoutIds.item_registered_device, null);
	}
}
