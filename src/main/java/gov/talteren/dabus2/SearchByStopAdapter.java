/*
 * Supplies ListView rows for stop search results, each held as a map of strings. Only "stop_code"
 * and "stop_name" are shown; the coordinates in each map are not read here.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchByStopAdapter extends ArrayAdapter<HashMap<String, String>>
{
	private final Context context;
	private final ArrayList<HashMap<String, String>> mValues;

	public SearchByStopAdapter(Context context, ArrayList<HashMap<String, String>> values)
	{
		super(context, R.layout.fragment_search_by_stop_cell, values);
		this.context = context;
		mValues = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		View rowView = convertView;

		HashMap<String, String> mapValues = mValues.get(position);

		// New rows are inflated once and keep their TextViews in a ViewHolder tag; recycled rows
		// reuse it.
		if (rowView == null)
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.fragment_search_by_stop_cell, parent, false);
			viewHolder.title = rowView.findViewById(R.id.txt_title2);
			viewHolder.subtitle = rowView.findViewById(R.id.txt_subtitle2);
			rowView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) rowView.getTag();
		}

		String stop_code = mapValues.get("stop_code");
		String stop_name = mapValues.get("stop_name");

		// For stop_code "123" the title is the localized stop label, a space, then "123"; a
		// missing key gives the text "null" after the label.
		String stop = getContext().getString(R.string.stop) + " ";

		viewHolder.title.setText(stop + stop_code);
		viewHolder.subtitle.setText(stop_name);

		return rowView;
	}

	// pattern for optimizing ListView
	private static class ViewHolder
	{
		TextView title;
		TextView subtitle;
	}
}
