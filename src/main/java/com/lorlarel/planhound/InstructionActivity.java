/*
 * Draws a full-screen hint overlay of green captions for one of four screens, chosen by the "type"
 * extra: calllog, recharge, details or result. onCreate builds the caption rows into the
 * transcontainer RelativeLayout, and onWindowFocusChanged later positions them. Positions come
 * from the screen size and from the ViewCordinates list in the "viewcoordinates" extra, whose y
 * values (and, for details, x values) mark the items being explained. Each build method creates
 * the three shared LayoutParams fields that its matching layout method fills with margins, so
 * layout must run after build. A touch anywhere closes the overlay.
 */
package com.lorlarel.planhound;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

public class InstructionActivity extends Activity implements OnTouchListener {
    /**
     * Each layout method reads fixed indexes, up to index 2 for recharge and details, so the list
     * must be at least that long or get throws.
     */
    ArrayList<ViewCordinates> viewCoordinates;
    RelativeLayout container;
    private Display display;
    int screenWidth;
    int screenHeight;
    /**
     * Shared between the build and layout methods of whichever overlay is shown: build creates
     * them, and layout sets their margins and attaches them to the rows.
     */
    LayoutParams firstParams;
    LayoutParams secondParams;
    LayoutParams thirdParams;

    private TextView bestPlanText;
    private TextView callLogText;
    private TextView callLogUsageText;
    private TextView planDetailsText;
    private TextView topupDetailsText;
    private TextView usageCostText;
    private TextView pressText;
    private TextView monthlyCostLabel;
    private TextView rechargeText1;
    private TextView rechargeText2;
    private TextView callLogSwipeText;
    private ImageView callLogIcon;
    private ImageView callLogSwipeIcon;
    private ImageView bestPlanIcon;
    private ImageView pressIcon;
    private ImageView planDetailsIcon;
    private ImageView topupDetailsIcon;
    private ImageView monthlyCostIcon;
    private ImageView usageIcon;
    private ImageView rechargeIcon1;
    private ImageView rechargeIcon2;
    private ImageView callLogRowIcon;
    private LinearLayout bestPlanRow;
    private LinearLayout callLogRow;
    private LinearLayout callLogUsageRow;
    private LinearLayout planDetailsRow;
    private LinearLayout topupDetailsRow;
    private LinearLayout usageRow;
    private LinearLayout pressRow;
    private LinearLayout monthlyCostRow;
    private LinearLayout rechargeRow1;
    private LinearLayout rechargeRow2;
    private LinearLayout callLogSwipeRow;
    /**
     * Stays empty when the intent has no type extra, in which case no rows are built and no layout
     * runs.
     */
    String type = "";


    /**
     * Every caption uses the default text size in green.
     */
    private TextView createTextView(String text){
        TextView textView = new TextView(this);
        textView.setTextColor(Color.GREEN);
        textView.setText(text);
        return textView;
    }

    /**
     * Builds three rows: a caption with an icon on its left, then two captions each with an icon
     * on their right. The icons are given no image here.
     */
    private void buildCallLogOverlay() {
        callLogRow = new LinearLayout(this);
        callLogIcon = new ImageView(this);
        callLogText = createTextView("Click here to find the best plan/topup.");
        firstParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        callLogRow.addView(callLogIcon);
        callLogRow.addView(callLogText);
        container.addView(callLogRow);

        callLogUsageRow = new LinearLayout(this);
        callLogUsageText = createTextView("Usage over the specified date range. Data usage is measured from the time you download the app. ");
        secondParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        callLogRowIcon = new ImageView(this);
        // Weight 0 for the icon and 1 for the caption give any spare row width to the caption,
        // which keeps the icon at the row's right end.
        callLogRowIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        callLogUsageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        callLogUsageRow.addView(callLogUsageText);
        callLogUsageRow.addView(callLogRowIcon);
        container.addView(callLogUsageRow);


        callLogSwipeRow = new LinearLayout(this);
        callLogSwipeText = createTextView("Swipe Left to Recharge.");
        thirdParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        callLogSwipeIcon = new ImageView(this);
        callLogSwipeIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        callLogSwipeText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        callLogSwipeRow.addView(callLogSwipeText);
        callLogSwipeRow.addView(callLogSwipeIcon);
        container.addView(callLogSwipeRow);
    }

    /**
     * Places the first row 40 dp above point 0, starting at mid-screen; the second at point 1's y
     * in the left half; and the third at half the screen height, a quarter of the width in. On a
     * 1080 by 1920 display, the first row starts at x 540 and the third at x 270, y 960.
     */
    private void layoutCallLogOverlay(){
        firstParams.topMargin = viewCoordinates.get(0).y - AppUtils.dpToPx(40, this);
        firstParams.leftMargin = screenWidth / 2;
        callLogRow.setGravity(Gravity.CENTER_VERTICAL);
        callLogRow.setLayoutParams(firstParams);

        // A 5 dp left margin and a right margin of half the screen width confine this row to the
        // left half, so a long caption wraps there.
        secondParams.topMargin = viewCoordinates.get(1).y;
        secondParams.rightMargin = screenWidth / 2;
        secondParams.leftMargin = AppUtils.dpToPx(5, getApplicationContext());
        callLogUsageRow.setGravity(Gravity.CENTER_VERTICAL);
        callLogUsageRow.setLayoutParams(secondParams);

        thirdParams.topMargin = screenHeight / 2;
        thirdParams.leftMargin = screenWidth / 4;
        callLogSwipeRow.setGravity(Gravity.CENTER_VERTICAL);
        callLogSwipeRow.setLayoutParams(thirdParams);
    }


    /**
     * Reuses callLogRow, callLogIcon and callLogText for its first row with a different caption,
     * then builds two rows with icons on the right for points 1 and 2.
     */
    private void buildRechargeOverlay() {
        callLogRow = new LinearLayout(this);
        callLogIcon = new ImageView(this);
        callLogText = createTextView("Start a recharge.");
        firstParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        callLogRow.addView(callLogIcon);
        callLogRow.addView(callLogText);
        container.addView(callLogRow);

        rechargeRow1 = new LinearLayout(this);
        rechargeText1 = createTextView("Login to view orders and points.");
        secondParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rechargeIcon1 = new ImageView(this);
        rechargeText1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        rechargeRow1.addView(rechargeText1);
        rechargeRow1.addView(rechargeIcon1);
        container.addView(rechargeRow1);

        rechargeRow2 = new LinearLayout(this);
        rechargeText2 = createTextView("Amount, operator and type of recharge.");
        thirdParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rechargeIcon2 = new ImageView(this);
        rechargeText2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        rechargeRow2.addView(rechargeText2);
        rechargeRow2.addView(rechargeIcon2);
        container.addView(rechargeRow2);

    }

    /**
     * The first row sits 30 dp above point 0, the second 50 dp above point 1, and the third at
     * point 2's y. The last two stay in the left half like the call log usage row.
     */
    private void layoutRechargeOverlay(){
        firstParams.topMargin = viewCoordinates.get(0).y - AppUtils.dpToPx(30, this);
        firstParams.leftMargin = screenWidth / 2;
        callLogRow.setGravity(Gravity.CENTER_VERTICAL);
        callLogRow.setLayoutParams(firstParams);

        secondParams.topMargin = viewCoordinates.get(1).y - AppUtils.dpToPx(50, this);
        secondParams.rightMargin = screenWidth / 2;
        secondParams.leftMargin = AppUtils.dpToPx(5, getApplicationContext());
        rechargeRow1.setGravity(Gravity.CENTER_VERTICAL);
        rechargeRow1.setLayoutParams(secondParams);

        thirdParams.topMargin = viewCoordinates.get(2).y;
        thirdParams.rightMargin = screenWidth / 2;
        thirdParams.leftMargin = AppUtils.dpToPx(5, getApplicationContext());
        rechargeRow2.setGravity(Gravity.CENTER_VERTICAL);
        rechargeRow2.setLayoutParams(thirdParams);

    }

    /**
     * Point 0 is always used. A non-null point 1 adds a plan or topup row depending on its type,
     * and a non-null point 2 adds the usage cost row.
     */
    private void buildDetailsOverlay() {
        monthlyCostRow = new LinearLayout(this);
        monthlyCostLabel = createTextView("Your Monthly Cost");
        monthlyCostIcon = new ImageView(this);
        firstParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        monthlyCostRow.addView(monthlyCostIcon);
        monthlyCostRow.addView(monthlyCostLabel);
        container.addView(monthlyCostRow);

        // A point-1 type other than plan or topup builds no second row and leaves secondParams
        // unset; layoutDetailsOverlay makes the same type checks, so it never touches that field
        // in that case.
        if (viewCoordinates.get(1) != null) {
            if (viewCoordinates.get(1).type.equals("plan")) {
                planDetailsRow = new LinearLayout(this);
                planDetailsText = createTextView("Plan name, validity and cost.");
                planDetailsIcon = new ImageView(this);
                secondParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                planDetailsText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

                planDetailsRow.addView(planDetailsText);
                planDetailsRow.addView(planDetailsIcon);
                container.addView(planDetailsRow);
            } else if (viewCoordinates.get(1).type.equals("topup")) {
                topupDetailsRow = new LinearLayout(this);
                topupDetailsText = createTextView("Topup name, validy, cost.");
                topupDetailsIcon = new ImageView(this);
                secondParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                topupDetailsText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

                topupDetailsRow.addView(topupDetailsText);
                topupDetailsRow.addView(topupDetailsIcon);
                container.addView(topupDetailsRow);
            }
        }

        if (viewCoordinates.get(2) != null) {
            usageRow = new LinearLayout(this);
            usageCostText = createTextView("Plan/Topup + Usage Cost.");
            usageIcon = new ImageView(this);
            thirdParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            usageRow.addView(usageIcon);
            usageRow.addView(usageCostText);
            container.addView(usageRow);
        }

    }

    /**
     * Unlike the other layouts, rows here also follow the points' x. The monthly cost row starts 5
     * dp left of point 0, and the usage row sits 20 dp above and 5 dp left of point 2.
     */
    private void layoutDetailsOverlay(){
        firstParams.topMargin = viewCoordinates.get(0).y;
        firstParams.leftMargin = viewCoordinates.get(0).x - AppUtils.dpToPx(5, getApplicationContext());
        monthlyCostRow.setGravity(Gravity.CENTER_VERTICAL);
        monthlyCostRow.setLayoutParams(firstParams);

        // These checks must stay the same as in buildDetailsOverlay, since the plan and topup rows
        // and secondParams exist only when that method created them.
        if (viewCoordinates.get(1) != null) {
            if (viewCoordinates.get(1).type.equals("plan")) {
                secondParams.topMargin = viewCoordinates.get(1).y;
                secondParams.rightMargin = screenWidth / 2;
                secondParams.leftMargin = AppUtils.dpToPx(10, getApplicationContext());
                planDetailsRow.setGravity(Gravity.CENTER_VERTICAL);
                planDetailsRow.setLayoutParams(secondParams);
            } else if (viewCoordinates.get(1).type.equals("topup")) {
                secondParams.topMargin = viewCoordinates.get(1).y;
                secondParams.rightMargin = screenWidth / 2;
                secondParams.leftMargin = AppUtils.dpToPx(10, getApplicationContext());
                topupDetailsRow.setGravity(Gravity.CENTER_VERTICAL);
                topupDetailsRow.setLayoutParams(secondParams);
            }
        }

        if (viewCoordinates.get(2) != null) {
            thirdParams.topMargin = viewCoordinates.get(2).y - AppUtils.dpToPx(20, getApplicationContext());
            thirdParams.leftMargin = viewCoordinates.get(2).x - AppUtils.dpToPx(5, getApplicationContext());
            usageRow.setGravity(Gravity.CENTER_VERTICAL);
            usageRow.setLayoutParams(thirdParams);
        }

    }

    /**
     * Builds a best plan caption with its icon on the left and a press caption with its icon on
     * the right; the later layout reads only point 0.
     */
    private void buildResultOverlay() {
        bestPlanRow = new LinearLayout(this);
        bestPlanText = createTextView("Best Plan/Topup.");
        bestPlanIcon = new ImageView(this);
        firstParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        bestPlanRow.addView(bestPlanIcon);
        bestPlanRow.addView(bestPlanText);
        container.addView(bestPlanRow);

        pressRow = new LinearLayout(this);
        pressText = createTextView("Press plan/topup to get details.");
        pressIcon = new ImageView(this);
        secondParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pressText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        pressRow.addView(pressText);
        pressRow.addView(pressIcon);
        container.addView(pressRow);
    }

    private void layoutResultOverlay(){
        // The best plan row sits 50 dp below point 0, starting at mid-screen, and the press row
        // sits at half the screen height in the left half.
        firstParams.topMargin = viewCoordinates.get(0).y + AppUtils.dpToPx(50, getApplicationContext());
        firstParams.leftMargin = screenWidth / 2;
        bestPlanRow.setGravity(Gravity.CENTER_VERTICAL);
        bestPlanRow.setLayoutParams(firstParams);

        secondParams.topMargin = screenHeight / 2;
        secondParams.leftMargin = AppUtils.dpToPx(5, getApplicationContext());
        secondParams.rightMargin = screenWidth / 2;
        pressRow.setGravity(Gravity.CENTER_VERTICAL);
        pressRow.setLayoutParams(secondParams);
    }


    /**
     * Only creates and attaches the rows; their margins are assigned later in
     * onWindowFocusChanged.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translucentscreen);
        Intent intent = getIntent();
        viewCoordinates = intent.getParcelableArrayListExtra("viewcoordinates");
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        display = getWindowManager().getDefaultDisplay();
        container = (RelativeLayout) findViewById(R.id.transcontainer);
        container.setOnTouchListener(this);

        // An unknown type builds nothing, and onWindowFocusChanged then also skips layout because
        // it compares the same strings.
        if(type.equals("calllog")){
            buildCallLogOverlay();
        }else if(type.equals("recharge")){
            buildRechargeOverlay();
        }else if(type.equals("details")){
            buildDetailsOverlay();
        }else if(type.equals("result")){
            buildResultOverlay();
        }

    }

    /**
     * Any touch on the container closes the overlay; returning false leaves the event unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        finish();
        return false;
    }


    /**
     * Runs on every focus gain and loss, not only the first, and each run recomputes every margin
     * from the display size it reads at that moment.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // display is assigned in onCreate, so this depends on onCreate having run first.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        if (type.equals("calllog")) {
            layoutCallLogOverlay();
        } else if (type.equals("recharge")) {
            layoutRechargeOverlay();
        } else if (type.equals("details")) {
            layoutDetailsOverlay();
        } else if (type.equals("result")) {
            layoutResultOverlay();
        }
    }
}
