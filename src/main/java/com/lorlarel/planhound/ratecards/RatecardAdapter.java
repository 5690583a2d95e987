package com.lorlarel.planhound.ratecards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;

import java.util.ArrayList;

/**
 * The packs of one rate-card category, kept in AppConfig.ratecardCache so that a recreated tab
 * shows what was loaded. adOffset is the number of packs the last page added: 0 ends the paging.
 */
public class RatecardAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<RatecardItem> items = new ArrayList<RatecardItem>();
    public ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();
    public int adOffset = 0;

    public RatecardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RatecardItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.ratecard_item, parent, false);
            AppUtils.applyFont(row, R.id.ratecard_name, context, true);
            AppUtils.applyFont(row, R.id.ratecard_price, context, true);
        }
        RatecardItem item = items.get(position);
        ((TextView) row.findViewById(R.id.ratecard_name)).setText(item.popularRecharge ? item.name + " ★" : item.name);
        ((TextView) row.findViewById(R.id.ratecard_price)).setText("₹ " + item.price);
        ((TextView) row.findViewById(R.id.ratecard_validity)).setText(item.validityString);
        ((TextView) row.findViewById(R.id.ratecard_description)).setText(item.description);
        return row;
    }
}
