/*
 * Turns a list of highway facilities into one text row each, showing the name followed by the
 * distance in metres or kilometres. setData and setDisplayMode both call notifyDataSetChanged, so
 * an attached list view rebuilds its rows after either call. The display mode caps how many rows
 * the list is told about.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the highway facilities list: the facility's name and its distance ahead; the display mode is how many rows show. */
public class FacilitiesAdapter extends BaseAdapter {

    /** A facility on the highway ahead (service area, interchange, toll station…). */
    public static class Facility {
        public String name;
        public int distance;

        public Facility(String name, int distance) {
            this.name = name;
            this.distance = distance;
        }
    }

    private final Context context;
    private ArrayList<Facility> facilities = new ArrayList<>();
    /**
     * Starts at 3, so the list shows at most three facilities until setDisplayMode is called.
     */
    private int displayMode = 3;

    public FacilitiesAdapter(Context context) {
        this.context = context;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<Facility> list) {
        // A null list becomes an empty one, so getCount and getItem never see null.
        facilities = list != null ? list : new ArrayList<Facility>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is the smaller of the mode and the list size. For example, 5 facilities
        // with mode 3 give 3 rows, and 2 facilities with mode 3 give 2.
        return Math.min(displayMode, facilities.size());
    }

    @Override
    public Facility getItem(int position) {
        return facilities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; any other view is replaced by a new TextView.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Facility facility = getItem(position);
        // Distances of 1000 m and over become kilometres with one decimal, so 1500 shows as
        // "1.5km", while 800 shows as "800m".
        text.setText(facility.name + "  " + (facility.distance >= 1000
                ? String.format("%.1fkm", facility.distance / 1000f) : facility.distance + "m"));
        return text;
    }
}
