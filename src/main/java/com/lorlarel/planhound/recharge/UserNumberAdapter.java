package com.lorlarel.planhound.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlarel.planhound.R;

import java.util.ArrayList;

/**
 * The recharge tab's strip of previous recharges. A tap fills the form with that number as a
 * number picked from the saved numbers does (request 101).
 */
public class UserNumberAdapter extends RecyclerView.Adapter<UserNumberAdapter.Holder> {
    private final RechargeFragment owner;
    private final Context context;
    private final ArrayList<UserNumber> numbers;

    public UserNumberAdapter(RechargeFragment owner, Context context, ArrayList<UserNumber> numbers) {
        this.owner = owner;
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.phonenumber_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final UserNumber number = numbers.get(position);
        NumberListAdapter.bind(holder.itemView, number);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("number", number));
            }
        });
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
