package com.lorlarel.planhound;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorlarel.planhound.firstlaunch.CustomViewPager;
import com.lorlarel.planhound.firstlaunch.ImageViewFragment;
import com.lorlarel.planhound.firstlaunch.InitSettingsFragment;
import com.lorlarel.planhound.firstlaunch.InitSettingsFragmentAddSim;

import java.util.ArrayList;

/**
 * First-run set-up: the app tour pages, then the form for SIM 1 and the form for SIM 2. Swiping
 * moves through the tour; on the forms it is switched off (the spinners and fields take the
 * touches) and the buttons move on. Started by CheckCallLogActivity for a result: Done returns
 * RESULT_OK to it once a number and an operator are stored.
 */
public class FirstLaunchScreen extends AppCompatActivity {

    /** Data network type of the phone: 2 (2G), 3 (3G or better) or -1 when unknown. */
    public int networkType = -1;
    /** Operator and region codes of the SIMs in slot 0 and 1 (OperatorRegionLookup); 0 = none. */
    public int simCarrierId1, simCarrierCode1, simCarrierId2, simCarrierCode2;

    private CustomViewPager pager;
    private Button nextButton, doneButton;
    private int formIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        readSimInfo();
        setContentView(R.layout.first_launch_screen);

        ArrayList<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new ImageViewFragment(this, R.drawable.ic_apptour_recharge, R.string.apptour_usage_header,
                R.string.apptour_usage_footer, R.color.white));
        pages.add(new ImageViewFragment(this, R.drawable.ic_apptour_recharge, R.string.apptour_connection_header,
                R.string.apptour_connection_footer, R.color.white));
        formIndex = pages.size();
        pages.add(new InitSettingsFragment(this));
        pages.add(new InitSettingsFragmentAddSim(this));

        pager = (CustomViewPager) findViewById(R.id.first_launch_pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this, new String[pages.size()], pages));
        nextButton = (Button) findViewById(R.id.first_launch_next);
        doneButton = (Button) findViewById(R.id.first_launch_done);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSetup();
            }
        });
        showPage(0);
    }

    private void showPage(int position) {
        pager.setPagingEnabled(position < formIndex);
        nextButton.setVisibility(position < pager.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(position >= formIndex ? View.VISIBLE : View.GONE);
    }

    /** True until the set-up form has stored a mobile number and an operator. */
    public static boolean needsSetup(SharedPreferences prefs) {
        return prefs.getString("mobile_number", "").isEmpty() || prefs.getString("op", "").isEmpty();
    }

    void finishSetup() {
        if (needsSetup(PreferenceManager.getDefaultSharedPreferences(this))) {
            Toast.makeText(this, R.string.first_launch_number_needed, Toast.LENGTH_LONG).show();
            pager.setCurrentItem(formIndex);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    private void readSimInfo() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = 2;
                    break;
                default:
                    networkType = 3;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                OperatorRegionLookup lookup = new OperatorRegionLookup(this);
                for (SubscriptionInfo info : SubscriptionManager.from(this).getActiveSubscriptionInfoList()) {
                    int operator = lookup.getOperatorId(info.getMcc(), info.getMnc());
                    int region = lookup.getRegionId(info.getMcc(), info.getMnc());
                    if (info.getSimSlotIndex() == 0) {
                        simCarrierId1 = operator;
                        simCarrierCode1 = region;
                    } else if (info.getSimSlotIndex() == 1) {
                        simCarrierId2 = operator;
                        simCarrierCode2 = region;
                    }
                }
            }
        } catch (Exception e) {
            // no phone-state permission or no SIM: the form asks the user
            Log.i("FirstLaunchScreen", "SIM info Error: " + e.toString());
        }
    }
}
