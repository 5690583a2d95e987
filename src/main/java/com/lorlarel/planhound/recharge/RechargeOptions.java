package com.lorlarel.planhound.recharge;

import android.app.Activity;
import android.content.Context;

import com.lorlarel.planhound.data.OperatorRepository;

/** The recharge tab's options: the operator catalogue it was built from, shared by its pages. */
public class RechargeOptions {
    public OperatorRepository repository;
    final Activity activity;
    final Context context;

    public RechargeOptions(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
