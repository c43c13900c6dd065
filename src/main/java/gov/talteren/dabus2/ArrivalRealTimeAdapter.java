/*
 * Feeds an expandable list of real-time arrivals. Group titles come from listHeader, and each
 * title keys its children in listChild, so two groups with equal titles share one child list.
 * Group 0's children are one-line route rows. Group 1's children are arrival rows with a subtitle,
 * a background bar, a status icon and a text color chosen from the subtitle's wording.
 * getChildView keeps the two holder kinds apart by reading the class name from a reused view's
 * tag, and it re-inflates when the kind does not match the group.
 */
package gov.talteren.dabus2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrivalRealTimeAdapter extends BaseExpandableListAdapter {

    private Context                                         context;
    private ArrayList<String>                               listHeader;
    /**
     * Children are looked up by the group's title string, not by position, so every header in
     * listHeader needs an entry here for getChild and getChildrenCount.
     */
    private HashMap<String, ArrayList<ArrivalRealTimeList>> listChild;

    public ArrivalRealTimeAdapter(Context context,
                           ArrayList<String> listHeader,
                           HashMap<String, ArrayList<ArrivalRealTimeList>> listChild) {

        this.context     = context;
        this.listHeader  = listHeader;
        this.listChild   = listChild;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions within the group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listChild.get(this.listHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * These hold the holders for the row being bound by the latest getChildView call; each call
     * sets the one it uses before writing through it.
     */
    private ChildViewHolder1 viewHolder1;
    private ChildViewHolder0 viewHolder0;

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {

        // Gets position of Array for the child view
        final ArrivalRealTimeList rowItem = (ArrivalRealTimeList) getChild(groupPosition, childPosition);

        // A fresh row gets the layout for its group: child0, with a title only, for group 0, and
        // child1, with a title and subtitle, for group 1.
        if (convertView == null) {
            // if group is header for row, then show route number, else draw child row
            if(groupPosition == 0) {
                viewHolder0 = new ChildViewHolder0();

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.fragment_arrival_real_time_expandlist_child0, parent, false);

                viewHolder0.title = convertView.findViewById(R.id.txt_title);
                convertView.setTag(viewHolder0);
            }
            if (groupPosition == 1) {
                viewHolder1 = new ChildViewHolder1();

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.fragment_arrival_real_time_expandlist_child1, parent, false);

                viewHolder1.title = convertView.findViewById(R.id.txt_title);
                viewHolder1.subtitle = convertView.findViewById(R.id.txt_subtitle);
                convertView.setTag(viewHolder1);
            }
        } else {
            // A reused row may come from either group. The tag's default toString is its class
            // name followed by @ and a hash, so contains() tells which holder, and thus which
            // layout, the view carries.
            Object tag = convertView.getTag();
            String holder = tag.toString();

            // For example, a group 0 route row offered for a group 1 child lacks the subtitle
            // view, so a child1 row is inflated and tagged in its place.
            if (holder.contains("ChildViewHolder0") && (groupPosition == 1)) {
                viewHolder1 = new ChildViewHolder1();

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.fragment_arrival_real_time_expandlist_child1, parent, false);

                viewHolder1.title = convertView.findViewById(R.id.txt_title);
                viewHolder1.subtitle = convertView.findViewById(R.id.txt_subtitle);
                convertView.setTag(viewHolder1);

            }else if (groupPosition == 1){
                // When the holder kind matches, the existing views are reused as they are.
                viewHolder1 = (ChildViewHolder1) convertView.getTag();
            }

            // This is the same check in the other direction; only one of the two re-inflation
            // blocks can run, since each needs a different groupPosition.
            if (holder.contains("ChildViewHolder1") && (groupPosition == 0)) {
                viewHolder0 = new ChildViewHolder0();

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.fragment_arrival_real_time_expandlist_child0, parent, false);

                viewHolder0.title = convertView.findViewById(R.id.txt_title);
                convertView.setTag(viewHolder0);

            }else if(groupPosition == 0){
                viewHolder0 = (ChildViewHolder0) convertView.getTag();
            }
        }

        // Binding splits by group again: group 0 writes only the route title, and group 1 fills
        // the title, subtitle and both images.
        if(groupPosition == 0){
            //  Route Header
            viewHolder0.title.setText(rowItem.getRouteTitle());
        }

        if(groupPosition == 1) {
            //  Child Arrival
            viewHolder1.title.setText(rowItem.getTitle());
            viewHolder1.subtitle.setText(rowItem.getSubtitle(context));

            //Set the background bar picture
            ImageView mImageView = convertView.findViewById(R.id.image1);
            // The background bar is set for every arrival row, whatever its status.
            int bgImageId = rowItem.getBGImageId();
            mImageView.setImageResource(bgImageId);

            //Set the foreground picture icon
            mImageView = convertView.findViewById(R.id.image2);

            //Change the text color to Red when the bus is arriving
            if (rowItem.getSubtitle(context).indexOf("Arriving")>0){

                // Status is tested in the order Arriving, Arrived, Departed, with Normal as the
                // fallback. The first word found in the subtitle picks the key passed to
                // getFGImageId.
                int fgImageId = rowItem.getFGImageId("Arriving");
                mImageView.setImageResource(fgImageId);
                //Apply animation
                Animation bus_arriving = AnimationUtils.loadAnimation(context, R.anim.bus_arriving_flash);
                // Arriving and Arrived start their own flash animation, and startAnimation
                // replaces any animation the reused icon view was already running.
                mImageView.startAnimation(bus_arriving);

                viewHolder1.subtitle.setTextColor(Color.parseColor("#ff0000"));

            } else if (rowItem.getSubtitle(context).indexOf("Arrived")>0){

                int fgImageId = rowItem.getFGImageId("Arrived");
                mImageView.setImageResource(fgImageId);
                //Apply animation
                Animation bus_arrived = AnimationUtils.loadAnimation(context, R.anim.bus_arrived_flash);
                mImageView.startAnimation(bus_arrived);

                viewHolder1.subtitle.setTextColor(Color.parseColor("#a22867"));
            } else if (rowItem.getSubtitle(context).indexOf("Departed")>0){

                // Departed and Normal clear the animation first, since a recycled icon view could
                // still be flashing from an earlier arriving or arrived row.
                mImageView.clearAnimation();
                int fgImageId = rowItem.getFGImageId("Departed");
                mImageView.setImageResource(fgImageId);

                viewHolder1.subtitle.setTextColor(Color.parseColor("#bebebe"));
            } else {

                mImageView.clearAnimation();
                int fgImageId = rowItem.getFGImageId("Normal");
                mImageView.setImageResource(fgImageId);

                viewHolder1.subtitle.setTextColor(Color.parseColor("#003366"));
            }
        }
        return convertView;
    }

    private static class ChildViewHolder0 {
        TextView title;
    }

    private static class ChildViewHolder1 {
        TextView title;
        TextView subtitle;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the child list mapped to this group's title.
        return this.listChild.get(this.listHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);

        GroupViewHolder viewHolder = new GroupViewHolder();

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.fragment_arrival_real_time_expandlist_group, parent, false);

            // Only a newly inflated group row is tagged; a reused row hands back the holder stored
            // then.
            viewHolder.title = convertView.findViewById(R.id.txt_group);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(headerTitle);

        return convertView;
    }

    private static class GroupViewHolder {
        TextView title;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child, route rows included, reports as selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
