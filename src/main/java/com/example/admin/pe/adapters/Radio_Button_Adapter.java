/*
 * Turns a list of RadioButtonModel into option rows, with the layout chosen once per adapter by
 * option. Each row's look is rebuilt from its model's value and checked flag. Because the adapter
 * only reads the models, a change in the checked state shows after the list is changed and the
 * adapter is notified.
 */
package com.example.admin.pe.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.admin.pe.R;
import com.example.admin.pe.models.RadioButtonModel;

import java.util.ArrayList;

/**
 * Option rows of the wizard steps. option 0 draws radio buttons, 1 checkboxes and 3 single-choice
 * buttons; the checked state comes from each model. The fragment handles clicks on the rows
 * (each row's root is a LinearLayout) and changes the caller's list in place.
 */
public class Radio_Button_Adapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<RadioButtonModel> mData;
    /**
     * 3 gives the text-choice layout, 1 the checkbox layout, and any other value the radio-button
     * layout.
     */
    private int option;

    public Radio_Button_Adapter(Context context, ArrayList<RadioButtonModel> data, int option) {
        this.mContext = context;
        this.mData = data;
        this.option = option;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioButtonModel model = mData.get(position);
        // option is fixed for the adapter's lifetime, so a recycled convertView always has the
        // layout this branch expects.
        if (option == 3) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_radio_choice, parent, false);
            }
            TextView choice = (TextView) convertView.findViewById(R.id.choice_option);
            choice.setText(model.getValue());
            // Both the background and the text colour are set in both cases, so a recycled row
            // never keeps the highlight of its previous option.
            if (model.getIsChecked()) {
                choice.setBackgroundColor(Color.parseColor("#E77411"));
                choice.setTextColor(Color.WHITE);
            } else {
                choice.setBackgroundColor(Color.parseColor("#EEEEEE"));
                choice.setTextColor(Color.BLACK);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        option == 1 ? R.layout.item_radio_checkbox : R.layout.item_radio_button, parent, false);
            }
            // The checkbox and radio-button layouts share the id radio_option, and CompoundButton
            // covers both widget types.
            CompoundButton button = (CompoundButton) convertView.findViewById(R.id.radio_option);
            button.setText(model.getValue());
            // The checked state is reapplied from the model on every bind, so the model, not the
            // view, is the source of truth.
            button.setChecked(model.getIsChecked());
        }
        return convertView;
    }
}
