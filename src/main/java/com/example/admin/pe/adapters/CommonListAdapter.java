/*
 * Turns two caller-owned parallel arrays into list rows, with row i showing texts[i] and icons[i];
 * the row count comes from texts alone.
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
 * Text rows with an icon. The caller's icons array is read each time a row is drawn, so changing
 * an entry and calling notifyDataSetChanged updates that row's icon.
 */
public class CommonListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] texts;
    private int[] icons;

    public CommonListAdapter(Context context, String[] texts, int[] icons) {
        this.mContext = context;
        this.texts = texts;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // Only texts sets the count, so icons needs at least as many entries or getView throws
        // ArrayIndexOutOfBoundsException.
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the arrays keep their
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, which is why both the icon and the text are set
        // again for every position below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_list, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.common_icon);
        TextView text = (TextView) convertView.findViewById(R.id.common_text);
        icon.setImageResource(icons[position]);
        text.setText(texts[position]);
        return convertView;
    }
}
