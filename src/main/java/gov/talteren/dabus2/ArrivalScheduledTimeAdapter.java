/*
 * Builds the rows of the scheduled-time list: each cell shows an arrival time, an AM or PM icon
 * and a disabled SeekBar whose position comes from the item's arrival_time_bar value. Cells are
 * inflated only when no recycled view is given, with their three child views cached in a
 * ViewHolder kept as the view's tag. Every call rebinds all three.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ArrivalScheduledTimeAdapter extends ArrayAdapter<DaBusMenuItem> {
    private final Context context;
    private final ArrayList<DaBusMenuItem> mValues;
    public ArrivalScheduledTimeAdapter(Context context, ArrayList<DaBusMenuItem> values) {
        super(context, R.layout.fragment_arrival_scheduled_time_cell, values);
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
            final LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.fragment_arrival_scheduled_time_cell, parent, false);
            viewHolder.title = rowView.findViewById(R.id.txt_title);
            viewHolder.seekBar = rowView.findViewById(R.id.bus_seekbar);
            viewHolder.imageIcon = rowView.findViewById(R.id.img_icon);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Update the TextView, ImageView and SeekBar
        viewHolder.title.setText(item.getArrivalTime());
        // The bar value must parse as an int, or Integer.parseInt throws NumberFormatException out
        // of getView; setProgress clamps values outside the bar's range.
        int seekPos = Integer.parseInt(item.getArrivalTimeBar());
        int drawable = R.drawable.ic_icon_am;
        // This is a case-sensitive substring test. "7:15 PM" gets the PM icon, while any text
        // without "PM", such as "9:05 AM", keeps the AM icon.
        if (item.getArrivalTime().contains("PM")) {
            drawable = R.drawable.ic_icon_pm;
        }
        viewHolder.imageIcon.setImageResource(drawable);
        viewHolder.seekBar.setProgress(seekPos);
        // Disabled so the bar only shows a position and cannot be dragged.
        viewHolder.seekBar.setEnabled(false);
        return rowView;
    }

    private static class ViewHolder {
        TextView title;
        SeekBar seekBar;
        ImageView imageIcon;
    }

}
