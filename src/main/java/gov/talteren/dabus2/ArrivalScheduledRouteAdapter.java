/*
 * Builds the rows of the route list on the scheduled-route screen, each cell showing a route title
 * and a headsign subtitle from a DaBusMenuItem. getView inflates a cell only when no recycled view
 * is offered and keeps its two text views in a ViewHolder stored as the view's tag. It rebinds
 * both texts from the item at that position on every call.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ArrivalScheduledRouteAdapter extends ArrayAdapter<DaBusMenuItem> {
    private final Context context;
    private final ArrayList<DaBusMenuItem> mValues;
    public ArrivalScheduledRouteAdapter(Context context, ArrayList<DaBusMenuItem> values) {
        super(context, R.layout.fragment_arrival_scheduled_route_cell, values);
        this.context = context;
        mValues = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        DaBusMenuItem item = mValues.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.fragment_arrival_scheduled_route_cell, parent, false);
            viewHolder.title = rowView.findViewById(R.id.txt_title);
            viewHolder.subtitle = rowView.findViewById(R.id.txt_subtitle);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            // A recycled view comes from this adapter's own layout, so its tag is the ViewHolder
            // set when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Update the TextViews
        viewHolder.title.setText(item.getTitle());
        viewHolder.subtitle.setText(item.getSubtitle());
        return rowView;
    }

    private static class ViewHolder {
        TextView title;
        TextView subtitle;
    }
}
