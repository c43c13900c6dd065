/*
 * Binds DaBusMenuItem entries to list rows with a title, a subtitle and an icon. A row is inflated
 * from fragment_arrival_option_cell only when no recycled view is offered. Its looked-up child
 * views are kept in a ViewHolder set as the row's tag, so later calls skip findViewById and only
 * rebind the text and image.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ArrivalOptionAdapter extends ArrayAdapter<DaBusMenuItem> {

    private static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView imageView;
    }

    private final Context context;
    private final ArrayList<DaBusMenuItem> mValues;

    public ArrivalOptionAdapter(Context context, ArrayList<DaBusMenuItem> values) {
        super(context, R.layout.fragment_arrival_option_cell, values);
        this.context = context;
        this.mValues = values;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final ViewHolder holder;
        // Position indexes the same list passed to the superclass, so it lines up with the count
        // the ListView was given.
        final DaBusMenuItem rowItem = mValues.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.fragment_arrival_option_cell, parent, false);
            holder.title = convertView.findViewById(R.id.txt_title);
            holder.subtitle = convertView.findViewById(R.id.txt_subtitle);
            holder.imageView = convertView.findViewById(R.id.img_icon);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, since a recycled row still shows the previous
        // item's values.
        holder.title.setText(rowItem.getTitle());
        holder.subtitle.setText(rowItem.getSubtitle());
        holder.imageView.setImageResource(rowItem.getIcon());

        return convertView;
    }

}
