package com.lorlarel.planhound;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a plan's rate card from the plans host ({title, description, rates:[{name, value}]}) into
 * the title, description and name / value table of DetailsActivity's sliding panel.
 */
public class RateCardBuilder {

    private final Context context;
    private String title = "";
    private String description = "";
    private JSONArray rates = new JSONArray();

    public RateCardBuilder(Context context) {
        this.context = context;
    }

    public void reset() {
        title = "";
        description = "";
        rates = new JSONArray();
    }

    public void parse(String response) {
        try {
            JSONObject card = new JSONObject(response);
            title = card.optString("title");
            description = card.optString("description");
            rates = card.optJSONArray("rates") != null ? card.optJSONArray("rates") : new JSONArray();
        } catch (org.json.JSONException e) {
            title = "Rate card not available";
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public View getTableView() {
        TableLayout table = new TableLayout(context);
        table.setStretchAllColumns(true);
        for (int i = 0; i < rates.length(); i++) {
            JSONObject rate = rates.optJSONObject(i);
            TableRow row = new TableRow(context);
            TextView name = new TextView(context);
            TextView value = new TextView(context);
            name.setText(rate.optString("name"));
            value.setText(rate.optString("value"));
            AppUtils.applyFont(name, context, true);
            AppUtils.applyFont(value, context, false);
            row.addView(name);
            row.addView(value);
            table.addView(row);
        }
        return table;
    }
}
