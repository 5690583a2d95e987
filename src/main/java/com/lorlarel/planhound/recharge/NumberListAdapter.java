package com.lorlarel.planhound.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;

import java.util.ArrayList;

/** The saved-numbers list: each row shows the number, and its operator and last amount. */
public class NumberListAdapter extends ArrayAdapter<UserNumber> {

    public NumberListAdapter(Context context, ArrayList<UserNumber> numbers) {
        super(context, R.layout.phonenumber_list_item, numbers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.phonenumber_list_item, parent, false);
        bind(row, getItem(position));
        return row;
    }

    static void bind(View row, UserNumber number) {
        TextView numberView = (TextView) row.findViewById(R.id.text1);
        TextView detailView = (TextView) row.findViewById(R.id.text2);
        numberView.setText(number.number);
        detailView.setText(number.operatorName + (AppUtils.isNotEmpty(number.amount) ? "  \u20b9 " + number.amount : ""));
        AppUtils.applyFont(numberView, row.getContext(), true);
        AppUtils.applyFont(detailView, row.getContext(), false);
    }
}
