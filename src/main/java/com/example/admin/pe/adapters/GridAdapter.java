/*
 * Draws one tile per title, taking the icon and title from parallel arrays by position. It looks
 * up each tile's badge in countArray, which the constructor splits once from counts. The mapping
 * from tile to count lives only in countFor, so reordering the tiles means changing that method as
 * well.
 */
package com.example.admin.pe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.admin.pe.R;

/**
 * Dashboard tiles: an icon, a title and an unread badge. counts is null or "a:b:c" from
 * GetTodayMessageCount; part 0 badges MESSAGE (tile 4), part 1 TRACK APPLICATION (tile 5) and
 * part 2 LIVE COUNSELLING (tile 0). A zero or missing count shows no badge.
 */
public class GridAdapter extends BaseAdapter {

    private Context mContext;
    private String[] titles;
    private int[] images;
    /**
     * Stays null when counts is null, which countFor treats as no badges.
     */
    private String[] countArray;

    public GridAdapter(Context context, String[] titles, int[] images, String counts, String chatCount) {
        this.mContext = context;
        this.titles = titles;
        this.images = images;
        if (counts != null) {
            // String.split drops trailing empty parts, so "3:" becomes just ["3"] and the later
            // tiles get no badge.
            countArray = counts.split(":");
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_tile, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.tile_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tile_title);
        TextView badge = (TextView) convertView.findViewById(R.id.tile_badge);

        icon.setImageResource(images[position]);
        title.setText(titles[position]);

        String count = countFor(position);
        // Visibility is set in both branches because a recycled tile may still show the previous
        // tile's badge.
        if (count.equals("")) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText(count);
            badge.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /** The badge text of a tile, "" for none. */
    private String countFor(int position) {
        int part;
        if (position == 4) {
            part = 0;
        } else if (position == 5) {
            part = 1;
        } else if (position == 0) {
            part = 2;
        } else {
            return "";
        }
        if (countArray == null || countArray.length <= part) {
            return "";
        }
        // With counts "3:0:12", tile 4 shows 3, tile 5 shows none because "0" matches "0*", and
        // tile 0 shows 12; "", "00" and " 0 " also show none.
        String count = countArray[part].trim();
        return count.matches("0*") ? "" : count;
    }
}
