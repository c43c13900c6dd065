/*
 * Builds the header rows shown above the scheduled-route and scheduled-time lists. Each
 * DaBusMenuItem becomes a cell with a title, a subtitle, an icon and an arrow image. getView
 * inflates a new cell only when the list offers no recycled view. It caches the cell's four child
 * views in a ViewHolder stored as the view's tag, and on every call rebinds all four from the item
 * at the given position.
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

public class ArrivalScheduledHeaderAdapter extends ArrayAdapter<DaBusMenuItem> {
    private final Context context;
    /**
     * The same list handed to the superclass, so rows the fragments replace through the adapter's
     * clear and addAll are what getView reads here.
     */
    private final ArrayList<DaBusMenuItem> mValues;
    public ArrivalScheduledHeaderAdapter(Context context, ArrayList<DaBusMenuItem> values) {
        super(context, R.layout.fragment_arrival_scheduled_header_cell, values);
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
            rowView = inflater.inflate(R.layout.fragment_arrival_scheduled_header_cell, parent, false);
            viewHolder.title = rowView.findViewById(R.id.txt_title);
            viewHolder.subtitle = rowView.findViewById(R.id.txt_subtitle);
            viewHolder.imageIcon = rowView.findViewById(R.id.img_icon);
            viewHolder.imageArrow = rowView.findViewById(R.id.img_arrow);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            // A recycled view was inflated from this adapter's single layout, so its tag is the
            // ViewHolder set when it was created.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Update the TextView and ImageView
        viewHolder.title.setText(item.getTitle());
        viewHolder.subtitle.setText(item.getSubtitle());
        viewHolder.imageIcon.setImageResource(item.getIcon());
        // Both branches set visibility because a recycled row keeps whatever state its previous
        // item left. INVISIBLE, unlike GONE, keeps the arrow's space so the text lines up across
        // rows.
        if (item.getShowArrow()) {
            viewHolder.imageArrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageArrow.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    private static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView imageIcon;
        ImageView imageArrow;
    }
}
