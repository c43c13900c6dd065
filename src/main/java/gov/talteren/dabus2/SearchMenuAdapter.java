/*
 * Shows each map in the given list as a two-line menu row, using its "title" and "subtitle"
 * values. Row views are reused through a ViewHolder stored in the view's tag, so the two TextView
 * lookups happen only when a new row is inflated.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchMenuAdapter extends ArrayAdapter<HashMap<String, String>> {

    private final Context context;
    /**
     * This is the same list handed to the super constructor, so get(position) lines up with the
     * rows the adapter counts.
     */
    private final ArrayList<HashMap<String, String>> mValues;

    public SearchMenuAdapter(Context context, ArrayList<HashMap<String, String>> values) {
        super(context, R.layout.fragment_search_menu_cell, values);
        this.context = context;
        this.mValues = values;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SearchMenuAdapter.ViewHolder holder = null;
        HashMap<String, String> map = mValues.get(position);

        if (convertView == null) {
            holder = new SearchMenuAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fragment_search_menu_cell, parent, false);

            holder.title = convertView.findViewById(R.id.txt_title);
            holder.subtitle = convertView.findViewById(R.id.txt_subtitle);

            convertView.setTag(holder);
        } else {
            // A recycled view was inflated by this method, so its tag always holds a ViewHolder.
            holder = (SearchMenuAdapter.ViewHolder) convertView.getTag();
        }

        // Each map must hold both keys. A missing key makes get return null, and toString then
        // throws.
        holder.title.setText(map.get("title").toString());
        holder.subtitle.setText(map.get("subtitle").toString());

        return convertView;
    }

    private static class ViewHolder {
        TextView title, subtitle;
    }

}
