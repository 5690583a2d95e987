/*
 * The result of a DTH order, opened by DthActivity's JS bridge (dthorder.setOrderStatus) with the
 * page's values as String extras: status ("true" when the order went through), padoption,
 * statusmessage, orderid, settopbox, operator and amount. Shows the success or failure icon with
 * those values; the button opens the user's DTH orders (DthOrderStatus).
 */
package com.lorlarel.planhound.dth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.DthOrderStatus;
import com.lorlarel.planhound.R;

public class DthStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this, false);
        setContentView(R.layout.dth_status_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setupActionBar(getSupportActionBar(), this, true, "DTH Order Status");

        Intent intent = getIntent();
        boolean success = "true".equalsIgnoreCase(intent.getStringExtra("status"));
        ImageView image = (ImageView) findViewById(R.id.dth_status_image);
        image.setImageResource(success ? R.drawable.osuccess : R.drawable.ofailure);
        show(R.id.dth_status_message, intent.getStringExtra("statusmessage"));
        show(R.id.dth_status_order_id, "Order ID : " + intent.getStringExtra("orderid"));
        show(R.id.dth_status_operator, intent.getStringExtra("operator"));
        show(R.id.dth_status_settopbox, "Subscriber ID : " + intent.getStringExtra("settopbox"));
        show(R.id.dth_status_amount, "\u20B9" + " " + intent.getStringExtra("amount"));

        Button orders = (Button) findViewById(R.id.dth_status_orders);
        AppUtils.applyFont(orders, this, false);
        orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DthStatusActivity.this, DthOrderStatus.class));
                finish();
            }
        });
    }

    private void show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        AppUtils.applyFont(view, this, false);
        view.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
