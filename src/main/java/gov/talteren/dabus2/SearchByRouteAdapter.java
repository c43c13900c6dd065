/*
 * Supplies ListView rows for route search results, each showing the title and subtitle strings
 * already built on a SearchByRouteList. It reads the same list object the fragment fills, so the
 * fragment calls notifyDataSetChanged after changing it.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchByRouteAdapter extends ArrayAdapter<SearchByRouteList>
{
	private final Context context;
	private final ArrayList<SearchByRouteList> mValues;

	public SearchByRouteAdapter(Context context, ArrayList<SearchByRouteList> values)
	{
		super(context, R.layout.fragment_search_by_route_cell, values);
		this.context = context;
		mValues = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reusing views
		ViewHolder viewHolder;
		View rowView = convertView;

		SearchByRouteList routeList = mValues.get(position);

		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a new row is inflated.
		if (rowView == null)
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.fragment_search_by_route_cell, parent, false);
			viewHolder.title = rowView.findViewById(R.id.txt_title);
			viewHolder.subtitle = rowView.findViewById(R.id.txt_subtitle);
			rowView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) rowView.getTag();
		}

		viewHolder.title.setText(routeList.getTitle());
		viewHolder.subtitle.setText(routeList.getSubtitle());
		return rowView;
	}

	// pattern for optimizing ListView
	private static class ViewHolder
	{
		TextView title;
		TextView subtitle;
	}
}
