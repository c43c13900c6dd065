/*
 * Supplies the rows for a list of DaBusMenuItem entries, each showing a title, an icon and an
 * optional arrow. getView inflates fragment_about_cell only when the list offers no recycled row.
 * It caches the three child views in a ViewHolder stored as the row's tag, then fills them from
 * the item at that position.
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

public class AboutAdapter extends ArrayAdapter<DaBusMenuItem> {

    private static class ViewHolder {
        TextView title;
        ImageView imageIcon;
        ImageView imageArrow;
    }

    private final Context context;
    /**
     * This is the same list handed to the superclass, so getView reads exactly the items the
     * adapter counts.
     */
    private final ArrayList<DaBusMenuItem> mValues;

    public AboutAdapter(Context context, ArrayList<DaBusMenuItem> values) {
        super(context, R.layout.fragment_about_cell, values);
        this.context = context;
        this.mValues = values;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // The holder comes either from a fresh inflate or from the recycled row's tag, so
        // findViewById runs once per inflated row.
        final ViewHolder holder;
        final DaBusMenuItem rowItem = mValues.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.fragment_about_cell, parent, false);
            holder.title = convertView.findViewById(R.id.txt_title);
            holder.imageIcon = convertView.findViewById(R.id.img_icon);
            holder.imageArrow = convertView.findViewById(R.id.img_arrow);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(rowItem.getTitle());
        holder.imageIcon.setImageResource(rowItem.getIcon());

        // Both branches set visibility because a recycled row keeps whatever its previous item
        // left. INVISIBLE keeps the arrow's space in the layout, where GONE would give it up.
        if (rowItem.getShowArrow()) {
            holder.imageArrow.setVisibility(View.VISIBLE);
        } else {
            holder.imageArrow.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
