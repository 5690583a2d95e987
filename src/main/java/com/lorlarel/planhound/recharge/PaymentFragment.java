/*
 * Fragment with no view or behaviour of its own, whose result and create callbacks only defer to
 * the base class.
 */
package com.lorlarel.planhound.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PaymentFragment extends Fragment {

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public PaymentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
