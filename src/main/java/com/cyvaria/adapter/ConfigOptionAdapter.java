/*
 * Spinner adapter over a list of custom option values that shows each value's title in both the
 * closed and the drop-down view. getCustOption writes a chosen position back into the CustomOption
 * given to the constructor.
 */
package com.cyvaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.magento.R;
import com.cyvaria.model.CustomOption;
import com.cyvaria.model.CustomOptionValue;

import java.util.ArrayList;

public class ConfigOptionAdapter extends ArrayAdapter<CustomOptionValue> {
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this list with the one also given to super, so getValue and the
	 * base adapter read the same items.
	 */
	private ArrayList<CustomOptionValue> data = new ArrayList<CustomOptionValue>();
	private CustomOption custOption;

	public ConfigOptionAdapter(Context context, int resource,
			ArrayList<CustomOptionValue> objects, CustomOption custOption) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = objects;
		this.custOption = custOption;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Returns the option value at the given position.
	 */
	public CustomOptionValue getValue(int pos) {
		return data.get(pos);
	}

	/**
	 * Mutates and returns the same CustomOption each time: it sets the selected type id and
	 * appends the value. Choosing position 1 twice appends that value twice.
	 */
	public CustomOption getCustOption(int pos) {
		custOption.Selectedoption_type_id = getValue(pos).option_type_id;
		custOption.option_data.add(getValue(pos));
		return custOption;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Inflates a fresh row on every call without reusing convertView; the cast needs the layout's
	 * root to be a TextView.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View row = inflater.inflate(R.layout.textview_for_spinner, parent,
				false);
		TextView tvspinner = (TextView) row;
		tvspinner.setText(data.get(position).title);
		return tvspinner;
	}
}
