/*
 * Backs a ListView of the user's devices. getView reuses the row it is given or inflates a new
 * one, then sets a name line, a deactivate prompt and an icon. These depend on whether
 * activeDevice is "1" (this device) or "0", and on the device type and OS. getItem returns null
 * and getItemId returns 0, so callers work by position alone.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.mobile.R;

import java.util.ArrayList;

import model.DeviceInfo;

public class DeviceListAdapter extends BaseAdapter {

	Context context;
	ArrayList<DeviceInfo> devices;
	LayoutInflater inflater;

	public DeviceListAdapter(Context context, ArrayList<DeviceInfo> services) {
		super();
		this.context = context;
		this.devices = services;
		// The inflater is fetched once here and reused for every new row.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		try {
			
			// A new holder is made on each call and only groups the three view lookups; it is not
			// attached to the row.
			DeviceViewHolder holder = new DeviceViewHolder();
			
			if (convertView == null) {
				vi = inflater.inflate(R.layout.devices_list_item, null);
			}

			DeviceInfo mDeviceObject = devices.get(position);
			
			holder.nameView = (TextView) vi.findViewById(R.id.device_id);
			holder.deactivateView = (TextView) vi.findViewById(R.id.deactivate_text);
			holder.deviceImageView = (ImageView) vi.findViewById(R.id.device_image);
			
			// For the current device, the name line shows a fixed label instead of OS and version.
			// Rows with activeDevice other than "1" or "0" keep whatever a reused row showed.
			if(mDeviceObject.activeDevice.equals("1"))
			{
				holder.nameView.setText(context.getResources().getString(R.string.Current_device));
				holder.deactivateView.setText(context.getResources().getString(R.string.press_to_deactivate));
			
				// deviceType is compared exactly, while deviceOs is lowercased, so "Android" and
				// "ANDROID" both pick the android icon.
				if(mDeviceObject.deviceType.equals("STB"))
				{
					holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stb));
					
				}
				else if(mDeviceObject.deviceType.equals("Mobile"))
				{
					if(mDeviceObject.deviceOs.toLowerCase().equals("android"))
						holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.android));
					else if(mDeviceObject.deviceOs.toLowerCase().equals("ios"))
						holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ihpone));
					else if(mDeviceObject.deviceOs.toLowerCase().equals("web"))
						holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.web));
					
				}
				Log.v("active_device","4");
			}
			else if(mDeviceObject.activeDevice.equals("0"))
			{
					holder.deactivateView.setText(context.getResources().getString(R.string.press_to_deactivate));
					
					if(mDeviceObject.deviceType.equals("STB"))
					{
						// STB and Android rows add the version label, as in "Android <version
						// label> 13"; iOS and web rows show just OS and version.
						holder.nameView.setText(mDeviceObject.deviceOs + " " + context.getResources().getString(R.string.version) + " " + mDeviceObject.deviceOsVersion);
						holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stb));
						
					}
					else if(mDeviceObject.deviceType.equals("Mobile"))
					{
						if(mDeviceObject.deviceOs.toLowerCase().equals("android"))
						{
							holder.nameView.setText(mDeviceObject.deviceOs + " " + context.getResources().getString(R.string.version) + " " + mDeviceObject.deviceOsVersion);
							holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.android));
						}
						else if(mDeviceObject.deviceOs.toLowerCase().equals("ios"))
						{
							holder.nameView.setText(mDeviceObject.deviceOs + " " + mDeviceObject.deviceOsVersion);
							holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ihpone));
						}
						else if(mDeviceObject.deviceOs.toLowerCase().equals("web"))
						{
							holder.nameView.setText(mDeviceObject.deviceOs + " " + mDeviceObject.deviceOsVersion);
							holder.deviceImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.web));
						}
					}
					Log.v("active_device","1");
			
			}

		} catch (Exception ex) {
			// Any failure while filling the row is logged, and the row is returned as filled so
			// far.
			Log.v("getView UserDevices", ex.getMessage());
		}
		return vi;
	}
	
	class DeviceViewHolder {
		
		TextView nameView;
		TextView deactivateView;
		ImageView deviceImageView;
		

	}
}
