/*
 * Shows each VideoItem as one simple_list_item_1 row that holds only its resolution label, such as
 * 720p.
 */
package com.syrenor.allvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the resolution dialog, one per stream
 */
public class ResolutionAdapter extends ArrayAdapter<VideoItem> {

    public ResolutionAdapter(Context context, ArrayList<VideoItem> videoItems) {
        super(context, android.R.layout.simple_list_item_1, videoItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base ArrayAdapter inflates or reuses the TextView and fills it with the item's
        // toString(), and that text is then replaced with the resolution.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getResolution());
        return row;
    }
}
