/*
 * Fills each row of the scheduled-dates list with a DaBusMenuItem's title, subtitle and icon. A
 * row is inflated only when the list offers none to reuse, and its three views are kept in a
 * ViewHolder tag, so findViewById runs once per row view.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ArrivalScheduledDateAdapter extends ArrayAdapter<DaBusMenuItem> {
    private final Context context;
    /**
     * The list given to the constructor, which ArrayAdapter also keeps as its backing list, so
     * clear and addAll on this adapter change what getView reads.
     */
    private final ArrayList<DaBusMenuItem> mValues;
    //
    private static class ViewHolder {
        TextView  title;
        TextView  subtitle;
        ImageView imageView;
    }
    public ArrivalScheduledDateAdapter(Context context, ArrayList<DaBusMenuItem> values) {
        super(context, R.layout.fragment_arrival_scheduled_date_cell, values);
        this.context = context;
        this.mValues = values;
    }
    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        DaBusMenuItem item = mValues.get(position);
        // reuse views
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.fragment_arrival_scheduled_date_cell, parent, false);
            // configure view holder
            viewHolder.title     = rowView.findViewById(R.id.txt_title);
            viewHolder.subtitle  = rowView.findViewById(R.id.txt_subtitle);
            viewHolder.imageView = rowView.findViewById(R.id.img_icon);
            rowView.setTag(viewHolder);
        }
        else {
            rowView = convertView;
            // A recycled row already carries the ViewHolder set when it was first inflated.
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // fill data
        viewHolder.title.setText(item.getTitle());
        viewHolder.subtitle.setText(item.getSubtitle());
        viewHolder.imageView.setImageResource(item.getIcon());
        return rowView;
    }
}
