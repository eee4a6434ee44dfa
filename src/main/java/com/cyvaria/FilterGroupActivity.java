/*
 * Lets the user check at most one option per group for a list of filter groups that arrives as
 * JSON in the "filters" extra. onCreate parses the groups, seeds the chosen array from the picks
 * already held in AppController.SelectedFilter, and then binds FilterAdapter. The adapter reads
 * filters and chosen directly, so every notifyDataSetChanged redraws the check marks. Apply
 * replaces the whole shared selection and returns RESULT_OK; cancel leaves the selection untouched
 * and returns RESULT_CANCELED.
 */
package com.cyvaria;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.magento.R;
import com.cyvaria.model.filter;
import com.cyvaria.model.option;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The filter groups of a category, one option per group; the choice goes to
 * AppController.SelectedFilter.
 */
public class FilterGroupActivity extends Activity {

	private static String TAG = FilterGroupActivity.class.getSimpleName();
	/**
	 * Starts as an empty array, so a missing or unparsable extra leaves zero groups instead of a
	 * null reference.
	 */
	private filter[] filters = new filter[0];
	/**
	 * Holds the index of the picked option for each group, in step with filters; -1 means the
	 * group has no pick.
	 */
	private int[] chosen;
	private FilterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_group);

		// A parse failure, including a missing extra, is only logged, and the screen then shows no
		// groups.
		try {
			filters = new ObjectMapper().readValue(
					getIntent().getStringExtra("filters"), filter[].class);
		} catch (Exception e) {
			Log.d(TAG, "Exception :: " + e.toString());
		}

		// For each group, a stored pick with the same attribute_code selects the option whose
		// option_id matches that pick's first option. Example: a stored pick with code "color" and
		// id "12", against a color group with ids "10" and "12", gives chosen = 1; with no match
		// the group stays at -1.
		chosen = new int[filters.length];
		for (int g = 0; g < filters.length; g++) {
			chosen[g] = -1;
			for (filter selected : AppController.getInstance().SelectedFilter)
				if (selected.attribute_code.equals(filters[g].attribute_code))
					for (int o = 0; o < filters[g].option.size(); o++)
						if (filters[g].option.get(o).option_id
								.equals(selected.option.get(0).option_id))
							chosen[g] = o;
		}

		ExpandableListView elvFilter = (ExpandableListView) findViewById(R.id.elvFilter);
		adapter = new FilterAdapter(this);
		elvFilter.setAdapter(adapter);
		// Every group is expanded at once, so all options are visible without tapping the headers.
		for (int g = 0; g < filters.length; g++)
			elvFilter.expandGroup(g);

		elvFilter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Tapping the checked option clears the group, and tapping any other option
				// replaces the pick. With chosen at 2, tapping 2 gives -1 and tapping 0 gives 0.
				chosen[groupPosition] = chosen[groupPosition] == childPosition ? -1
						: childPosition;
				adapter.notifyDataSetChanged();
				// Returning true marks the click as handled.
				return true;
			}
		});

		Button bApply = (Button) findViewById(R.id.bFilter_apply);
		bApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a new filter for each picked group, holding only its label, its
				// attribute_code and the one chosen option. Groups at -1 are skipped, so having no
				// picks yields an empty list.
				ArrayList<filter> selectedFilter = new ArrayList<filter>();
				for (int g = 0; g < filters.length; g++) {
					if (chosen[g] < 0)
						continue;
					filter group = new filter();
					group.label = filters[g].label;
					group.attribute_code = filters[g].attribute_code;
					group.option = new ArrayList<option>();
					group.option.add(filters[g].option.get(chosen[g]));
					selectedFilter.add(group);
				}
				// The shared list is replaced rather than merged, so stored picks for groups not
				// shown on this screen are dropped.
				AppController.getInstance().SelectedFilter = selectedFilter;
				setResult(RESULT_OK);
				finish();
			}
		});

		Button bCancel = (Button) findViewById(R.id.bFilter_cancel);
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Reads the activity's filters and chosen arrays directly, so it keeps no data of its own and
	 * stays in step after notifyDataSetChanged.
	 */
	private class FilterAdapter extends BaseExpandableListAdapter {
		LayoutInflater inflater;

		public FilterAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getGroupCount() {
			return filters.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return filters[groupPosition].option.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return filters[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return filters[groupPosition].option.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			TextView tvGroup = (TextView) inflater.inflate(
					android.R.layout.simple_expandable_list_item_1, parent, false);
			tvGroup.setText(filters[groupPosition].label);
			return tvGroup;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			CheckedTextView tvOption = (CheckedTextView) inflater.inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
			tvOption.setText(filters[groupPosition].option.get(childPosition).label);
			// The check mark comes from chosen, which holds one checked option per group.
			tvOption.setChecked(chosen[groupPosition] == childPosition);
			return tvOption;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
