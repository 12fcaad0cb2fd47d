/*
 * Shows one of two lists in the same item_notification row. The constructor that was called
 * decides which list field is non-null, and every method checks that field to pick its branch.
 * Messages fill title, body and date and hide the status view. Enquiries fill the same three views
 * and add a Replied/Pending status. Item ids are the row positions.
 */
package com.example.admin.pe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.admin.pe.R;
import com.example.admin.pe.models.EnquiryMessage;
import com.example.admin.pe.models.NotificationMessage;

import java.util.ArrayList;

/**
 * Rows of either messages (NotificationMessage) or enquiries (EnquiryMessage). It keeps the
 * caller's list, so a refill followed by notifyDataSetChanged shows the new rows.
 */
public class NotificationListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NotificationMessage> notificationList;
    private ArrayList<EnquiryMessage> enquiryList;

    public NotificationListAdapter(Context context, ArrayList<NotificationMessage> notificationList, String type) {
        this.mContext = context;
        this.notificationList = notificationList;
    }

    public NotificationListAdapter(Context context, ArrayList<EnquiryMessage> enquiryList) {
        this.mContext = context;
        this.enquiryList = enquiryList;
    }

    @Override
    public int getCount() {
        // A non-null notificationList means message mode; otherwise the count and items come from
        // enquiryList.
        return notificationList != null ? notificationList.size() : enquiryList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList != null ? notificationList.get(position) : enquiryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its views are refilled, so each branch below must set
        // every view it depends on.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.notif_title);
        TextView text = (TextView) convertView.findViewById(R.id.notif_text);
        TextView date = (TextView) convertView.findViewById(R.id.notif_date);
        TextView status = (TextView) convertView.findViewById(R.id.notif_status);

        if (notificationList != null) {
            NotificationMessage item = notificationList.get(position);
            title.setText(item.getTitle());
            text.setText(item.getBody());
            date.setText(item.getDateTime());
            // Visibility is set in both branches because a recycled enquiry row would otherwise
            // keep its status visible in a message row.
            status.setVisibility(View.GONE);
        } else {
            EnquiryMessage item = enquiryList.get(position);
            title.setText(item.StepName);
            text.setText(item.Message);
            date.setText(item.EntryDate);
            // IsProcessed is a boxed Boolean, so Boolean.TRUE.equals treats null the same as
            // false: a null value shows "Pending".
            status.setText(Boolean.TRUE.equals(item.IsProcessed) ? "Replied" : "Pending");
            status.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
