/*
 * Supplies spinner rows that show each ServiceInfo's name. getView and getDropDownView both go
 * through getRowView, and only the drop-down path paints backgrounds: grey for the row at
 * selectedPosition and white for every other row. The closed spinner therefore shows the name with
 * no highlight.
 */
package com.telrilio.mobile.home.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.mobile.R;
import model.ServiceInfo;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

	ArrayList<ServiceInfo> items;
	LayoutInflater inflater;
	Context context;
	int selectedPosition = 0;
	String label;



	public ItemAdapter(Context _context, ArrayList<ServiceInfo> _items, String _label) {

		this.context = _context;
		this.items = _items;
		this.label = _label;

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}



	class SpinnerRowHolder {
		TextView nameText;
	}

	private View getRowView(final int position, View convertView,
			boolean highlightSelectedItem) {
		try

        {
            // A new holder is made on every call and never stored on the view, so the name view is
            // looked up again each time.
            SpinnerRowHolder holder = new SpinnerRowHolder();
            if (convertView == null) {
                // Inflating with a null root means attributes on the layout's top element are not
                // applied as layout parameters.
                convertView = inflater.inflate(R.layout.spinner_row, null);
            }

            // An out-of-range position throws here; the catch logs it and the inflated or recycled
            // row is returned with its old text.
            ServiceInfo item = items.get(position);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.service_name);
            holder.nameText.setText(item.name);

            if (highlightSelectedItem) {
                if (position == selectedPosition) {
                    holder.nameText.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
                } else {
                    holder.nameText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        }
		catch (Exception ex)
		{
			Log.v("SpinnerVODAdapter EX", ex.getMessage());
		}

		return convertView;
	}

	/**
	 * Only stores the index and redraws nothing, so the grey highlight moves when the drop-down
	 * rows are next built.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		return getRowView(position, convertView, false);

	}

	@Override
	public View getDropDownView(final int position, View convertView,
			ViewGroup parent) {
		return getRowView(position, convertView, true);
	}



}
