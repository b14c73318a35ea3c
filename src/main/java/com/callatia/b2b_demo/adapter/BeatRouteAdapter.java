/*
 * Shows group names as expandable headers, and each group's status entries as child rows with a
 * label and a read-only radio button. A group's name indexes both the childrenByGroup map passed
 * in and the mapping fragment's static beatRouteMap. The label comes from the first map; the
 * checked state and row colour come from the second. Both maps must therefore hold the same keys
 * and the same child order. Ids are plain positions and are declared unstable.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.fragment.BeatRouteMappingFragment;
import com.callatia.b2b_demo.model.StatusFlag;
import com.callatia.s244_myfamilymart.R;

import java.util.HashMap;
import java.util.List;

public class BeatRouteAdapter extends AnimatedExpandableListView.AnimatedBaseExpandableAdapter {
    private Context context;
    private List<String> groups;
    private HashMap<String, List<StatusFlag>> childrenByGroup;

    public BeatRouteAdapter(Context context, List<String> groups, HashMap<String, List<StatusFlag>> childrenByGroup) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group's name first, then the child index; a group name missing from the map
        // throws NullPointerException.
        return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Child counts come through getRealChildrenCount, the override the animated base adapter
        // declares, rather than getChildrenCount.
        return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean nextChild, View convertView, ViewGroup parent) {
        Log.v("realchildview", "childview");
        TextView nameView;
        StatusFlag child = (StatusFlag) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.custom_beatroute_child, null);
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.windowBackground));
        }
        nameView = (TextView) convertView.findViewById(R.id.txtbrname);
        RadioButton rb = (RadioButton) convertView.findViewById(R.id.rb);
        nameView.setText(child.getMessage());
        // The checked state is read from the fragment's static map, not from the child fetched
        // above.
        rb.setChecked(BeatRouteMappingFragment.beatRouteMap.get(this.groups.get(groupPosition)).get(childPosition).getSuccess());
        // With the radio button neither clickable nor focusable, taps fall through to the row,
        // which isChildSelectable allows.
        rb.setClickable(false);
        rb.setFocusable(false);
        // Unboxes the success flag: true gives the bg colour and false the window colour, so a
        // recycled row never keeps an old highlight.
        convertView.setBackgroundColor(BeatRouteMappingFragment.beatRouteMap.get(this.groups.get(groupPosition)).get(childPosition).getSuccess().booleanValue() ? this.context.getResources().getColor(R.color.bg) : this.context.getResources().getColor(R.color.windowBackground));
        return convertView;
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.v("groupview", "groupview");
        TextView nameView;
        String child = (String) getGroup(groupPosition);
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.custom_beatroute_group, null);
        }
        ImageView infoImg = (ImageView) convertView.findViewById(R.id.imcheck);
        nameView = (TextView) convertView.findViewById(R.id.txtname);
        // Set on each bind, so the arrow points up while the group is open and down while it is
        // closed, even on recycled headers.
        if (isExpanded) {
            infoImg.setImageResource(R.drawable.arrowup);
        } else {
            infoImg.setImageResource(R.drawable.arrow_down_b);
        }
        nameView.setText(child);
        return convertView;
    }
}
