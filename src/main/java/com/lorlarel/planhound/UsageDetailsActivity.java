/*
 * Shows usage for one category (call, SMS, roaming or data) over a date range and lets the user
 * change that range. The range is held in startCalendar and endCalendar. The date buttons, the
 * popup interval menu and the two picker dialogs all rewrite these calendars, refresh the button
 * labels and then call reloadUsage, which starts a UsageFetchTask with the range and the daily
 * fragment. The static usageType comes from the launch intent and decides the header colours, the
 * label text and which rate card screen the packs button opens. Three fragments, kept in static
 * fields, fill the tabbed pager.
 */
package com.lorlarel.planhound;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onesignal.ak;
import com.lorlarel.planhound.ratecards.RatecardActivity;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UsageDetailsActivity extends AppCompatActivity {

    /**
     * These are static, and each onCreate overwrites them with new fragment instances, so after
     * onCreate they point at that activity's pages.
     */
    public static CumulativeDetailsFragment cumulativeFragment;
    public static DailyDetailsFragment dailyFragment;
    public static MoreDetailsFragment moreFragment;
    /**
     * This is static and shared across instances. It starts as "call" and is replaced only when a
     * launch intent carries a "type" extra, so a launch without one reuses the previous value. It
     * is compared case-insensitively against call, sms, roam and data; any other value leaves
     * labels and colours at their layout defaults.
     */
    public static String usageType = "call";
    private Button viewAllPacksButton;

    private SharedPreferences prefs;
    private LinearLayout progressLayout;
    private LinearLayout datesLayout;
    private UsageFetchTask usageTask;
    private MainPagerAdapter pagerAdapter;
    /**
     * Both calendars are replaced in onCreate and by selectInterval. The pickers and most menu
     * intervals put the start at 00:00:00 and the end at 23:59:59, so a range covers whole days.
     */
    Calendar endCalendar = Calendar.getInstance();
    Calendar startCalendar = Calendar.getInstance();
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * Built once in onCreate from the initial range and reused by every reloadUsage call; later
     * ranges are passed alongside it as separate millisecond values.
     */
    UsageQuery usageRange;

    private ImageButton datePinButton;
    /**
     * Set by the pin button. When true, the pinned interval in selectInterval starts from the
     * stored pinned_start_date instead of 30 days back.
     */
    private boolean datePinned;
    private DatePickerDialog.OnDateSetListener startDateListener;
    private DatePickerDialog.OnDateSetListener endDateListener;
    private ImageButton calendarButton;

    /**
     * Clears only the pin button's selected and pressed look; the datePinned flag keeps its value.
     * Both picker listeners call this after changing a date.
     */
    public void resetDatePin() {
        this.datePinButton.setSelected(false);
        this.datePinButton.setPressed(false);
    }

    public Button startDateButton;
    public Button endDateButton;

    /**
     * Prints the day of month without padding, the month name abbreviated for the default locale,
     * and a four-digit year; the 5th of March prints as 5/Mar/ followed by the year.
     */
    private String formatDate(Calendar cal) {
        return String.format("%te/%tb/%tY", cal, cal, cal);
    }

    /**
     * Seed values for the picker dialogs. They are copied from the relevant calendar just before a
     * dialog opens and are shared by the start and end pickers.
     */
    private int pickerDay;
    private int pickerMonth;
    private int pickerYear;
    private boolean datePinnedInitially = false;
    /**
     * Set whenever a picker or the interval menu changes the range, and cleared when the pin is
     * set. This lets a tap on an already selected pin re-pin the new range instead of unpinning
     * it.
     */
    private boolean dateEdited;

    private android.support.v7.widget.PopupMenu calendarMenu;

    /**
     * The source string becomes the key of a boolean extra set to true, so the options menu sends
     * share_planhound=true.
     */
    private void openRechargeSignup(Context appContext, String source) {
        Intent rechargeSignupIntent = new Intent(this, RechargeSignupActivity.class);
        rechargeSignupIntent.putExtra(source, true);
        startActivity(rechargeSignupIntent);
    }


    /**
     * Type 0 opens the start-date picker and 1 the end-date picker; any other value does nothing.
     * The chosen date arrives later in startDateListener or endDateListener, which onCreate has
     * already created by the time a button can be tapped.
     */
    protected void showDatePicker(int type) {
        switch (type) {
            case 0: // start date
                if (startCalendar != null) {
                    pickerYear = startCalendar.get(Calendar.YEAR);
                    pickerMonth = startCalendar.get(Calendar.MONTH);
                    pickerDay = startCalendar.get(Calendar.DATE);
                }
                // The start time is zeroed before the dialog shows, so the start sits at midnight
                // even if the dialog is cancelled.
                this.startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                this.startCalendar.set(Calendar.MINUTE, 0);
                this.startCalendar.set(Calendar.SECOND, 0);
                DatePickerDialog startPicker = new DatePickerDialog(this, startDateListener, pickerYear, pickerMonth, pickerDay);
                startPicker.setTitle("Start Date");
                startPicker.show();
                break;
            case 1: // end date
                if (endCalendar != null) {
                    pickerYear = endCalendar.get(Calendar.YEAR);
                    pickerMonth = endCalendar.get(Calendar.MONTH);
                    pickerDay = endCalendar.get(Calendar.DATE);
                }
                DatePickerDialog endPicker = new DatePickerDialog(this, endDateListener, pickerYear, pickerMonth, pickerDay);
                endPicker.setTitle("End Date");
                endPicker.show();
                break;
        }
    }

    /**
     * Starts a new fetch for the current start and end millis, always passing false for the pinned
     * argument and the current usageType. The previous task reference is overwritten.
     */
    private void reloadUsage() {
        UsageLoadTask usageQuery = new UsageLoadTask(this, this.usageRange, this.startCalendar.getTimeInMillis(), this.endCalendar.getTimeInMillis(), this.datesLayout, this.progressLayout, dailyFragment, Boolean.valueOf(false), usageType);
        this.usageTask = new UsageFetchTask();
        this.usageTask.execute(new UsageLoadTask[]{usageQuery});
    }

    /**
     * Fills the header with the category name, the total with its unit, and the packs button text;
     * for example, type data with a total of 512 gives "Data Usage" and "512 MB". A null total
     * throws NullPointerException at toString.
     */
    public void updateUsageLabels(Long total) {
        TextView usageLabel = (TextView) findViewById(R.id.Detailtext12);
        // This local shadows the static field of the same name; the checks below read the field
        // through this.usageType.
        TextView usageType = (TextView) findViewById(R.id.Detailtext11);
        Button viewallpacks = (Button) findViewById(R.id.view_all_packs);



        if (this.usageType.equalsIgnoreCase("call")) {
            usageType.setText("Calls");
            usageLabel.setText(total.toString() + " MINS");
            viewallpacks.setText("View Call Packs");
        }
        if (this.usageType.equalsIgnoreCase("sms")) {
            usageType.setText("SMS");
            usageLabel.setText(total.toString() + " SMS");
            viewallpacks.setText("View SMS Packs");

        }
        if (this.usageType.equalsIgnoreCase("roam")) {
            usageType.setText("Roaming");
            usageLabel.setText(total.toString() + " MINS");
            viewallpacks.setText("View Roaming Packs");

        }
        if (this.usageType.equalsIgnoreCase("data")) {
            usageType.setText("Data Usage");
            usageLabel.setText(total.toString() + " MB");
            viewallpacks.setText("View Data Packs");

        }
    }

    /**
     * Turns a menu choice into a range. interval_day runs from today at 00:00:00 to 23:59:59, and
     * yesterday covers yesterday's full day. Week and month start 7 and 30 days back at midnight
     * and end yesterday at 23:59:59, so today is excluded. Unknown ids change no dates and trigger
     * no reload.
     */
    public void selectInterval(int menuId) {
        Calendar selectedDate = Calendar.getInstance();
        switch (menuId) {
            case R.id.interval_day:
                // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so this yields
                // midnight today.
                selectedDate.set(11, 0);
                selectedDate.set(12, 0);
                selectedDate.set(13, 0);
                break;
            case R.id.interval_yesterday:
                selectedDate.add(Calendar.DATE, -1);
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                selectedDate.set(Calendar.MINUTE, 0);
                selectedDate.set(Calendar.SECOND, 0);
                break;
            // The pinned start comes from preferences only while the pin is active; otherwise it
            // falls back to 30 days ago. Both paths end today at 23:59:59.
            case R.id.pinned_date:
                if (this.datePinned) {
                    selectedDate.setTimeInMillis(this.prefs.getLong("pinned_start_date", 0L));
                } else {
                    selectedDate.add(Calendar.DATE, -30);
                }
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                selectedDate.set(Calendar.MINUTE, 0);
                selectedDate.set(Calendar.SECOND, 0);
                break;
            // Uses the stored billing period, parsed as yyyy-MM-dd, only when both strings are
            // non-empty and AppUtils.isValidBillingPeriod accepts them. The end calendar takes the "to"
            // date here, and the code below pushes it to 23:59:59.
            case R.id.billing_date:
                    String DateFrom = prefs.getString("billing_period_from","");
                    String DateTo = prefs.getString("billing_period_to","");
                    if(!DateFrom.equalsIgnoreCase("") && !DateTo.equalsIgnoreCase("")) {
                        try {
                            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date from = myFormat.parse(DateFrom);
                            Date to = myFormat.parse(DateTo);
                            boolean isValid = AppUtils.isValidBillingPeriod(from, to);
                            if(isValid) {
                                selectedDate.setTime(from);
                                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                                selectedDate.set(Calendar.MINUTE, 0);
                                selectedDate.set(Calendar.SECOND, 0);
                                endCalendar.setTime(to);
                            } else {
                                selectedDate.add(Calendar.DATE, -30);
                                endCalendar = Calendar.getInstance();
                            }
                        }catch (Exception e){
                            selectedDate.add(Calendar.DATE, -30);
                        }

                    }
                    break;
            case R.id.interval_week:
                selectedDate.add(Calendar.DATE, -7);
                selectedDate.set(11, 0);
                selectedDate.set(12, 0);
                selectedDate.set(13, 0);
                break;
            case R.id.interval_month:
                selectedDate.add(Calendar.DATE, -30);
                selectedDate.set(11, 0);
                selectedDate.set(12, 0);
                selectedDate.set(13, 0);
                break;
        }
        // Marked as edited for every id, including ids that the check below ignores.
        this.dateEdited = true;
        if (menuId == R.id.interval_day || menuId == R.id.interval_yesterday || menuId == R.id.interval_week || menuId == R.id.interval_month || menuId == R.id.pinned_date || menuId == R.id.billing_date) {
            this.startCalendar = selectedDate;
            // These three intervals end yesterday and day and pinned end today. billing_date keeps
            // whatever endCalendar holds, which the billing branch may have just set.
            if (menuId == R.id.interval_yesterday || menuId == R.id.interval_week || menuId == R.id.interval_month) {
                this.endCalendar = Calendar.getInstance();
                this.endCalendar.add(Calendar.DATE, -1);
            } else if (menuId == R.id.interval_day || menuId == R.id.pinned_date) {
                this.endCalendar = Calendar.getInstance();
            }
            // Applied in every accepted case so the last day counts in full.
            this.endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            this.endCalendar.set(Calendar.MINUTE, 59);
            this.endCalendar.set(Calendar.SECOND, 59);
            this.startDateButton.setText(formatDate(this.startCalendar));
            this.endDateButton.setText(formatDate(this.endCalendar));
            reloadUsage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Builds the screen in dependency order. It looks up views, reads the type and range from the
     * intent, starts the first fetch, then wires the pager, colours and listeners. The picker
     * listeners are created after the date buttons get their click handlers; this works because
     * the listeners are read only when a dialog opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);
        AppUtils.setupActivity(this, false);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setElevation(0.0f);

        supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        supportActionBar.setDisplayShowCustomEnabled(true);
        View viewActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null, false);
        supportActionBar.setCustomView(viewActionBar);
        Toolbar parent = (Toolbar) viewActionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setContentInsetsRelative(0, 0);
        // Must be loaded before any menu choice, because selectInterval reads pinned and billing
        // values from it.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Ratewise");




        this.viewAllPacksButton = (Button) findViewById(R.id.view_all_packs);
        AppUtils.applyFont(this.viewAllPacksButton, this, false);

        this.startDateButton = (Button) findViewById(R.id.daterangebuttonstart1);
        this.endDateButton = (Button) findViewById(R.id.daterangebuttonend1);



        this.calendarButton = (ImageButton) findViewById(R.id.calendarbutton1);

        // The interval menu is anchored to the calendar button and passes each choice straight to
        // selectInterval. Returning false from the item handler leaves the event unconsumed.
        calendarMenu = new android.support.v7.widget.PopupMenu(this, findViewById(R.id.calendarbutton1));
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsageDetailsActivity.this.calendarMenu.show();
            }
        });
        calendarMenu.getMenuInflater().inflate(R.menu.menu_call_log_fragment_bottom, calendarMenu.getMenu());
        calendarMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                UsageDetailsActivity.this.selectInterval(item.getItemId());
                return false;
            }
        });

        TextView Usagetext = (TextView)findViewById(R.id.Detailtext11);
        TextView UsageValue = (TextView)findViewById(R.id.Detailtext12);


        AppUtils.applyFont(Usagetext, this, false);
        AppUtils.applyFont(UsageValue, this, false);

        // Fresh calendars hold the current moment, so without a start extra the first fetch spans
        // from now to now.
        this.startCalendar = Calendar.getInstance();
        this.endCalendar = Calendar.getInstance();


        Intent intent = getIntent();
        // Overwrites the static type, so this choice outlives the activity.
        if (intent.hasExtra("type")) {
            this.usageType = intent.getStringExtra("type");

        }

        // The end is read only when a start extra exists; if the end extra is missing, the end
        // falls back to 1 ms after the epoch. The end button label is set further down.
        if (intent.hasExtra("start")) {
            this.startCalendar.setTimeInMillis(intent.getLongExtra("start", 1L));
            this.endCalendar.setTimeInMillis(intent.getLongExtra("end", 1L));
            this.startDateButton.setText(formatDate(this.startCalendar));
        }


        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab);
        // Tab titles match fragmentList below by index: More Details, Daily, Cumulative.
        String[] tabs = {"More Details", "Daily", "Cumulative" };
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // The fragments must exist before the first request is built, because that request takes
        // the daily fragment.
        this.dailyFragment = new DailyDetailsFragment();
        this.cumulativeFragment = new CumulativeDetailsFragment();
        this.moreFragment = new MoreDetailsFragment();


        this.datesLayout = (LinearLayout) findViewById(R.id.dateslayout1);
        this.progressLayout = (LinearLayout) findViewById(R.id.progressbarlayout1);

        // A snapshot of the initial range; reloadUsage reuses this same object.
        this.usageRange = new UsageQuery(false, this.startCalendar.getTimeInMillis(), this.endCalendar.getTimeInMillis(), this);
        UsageLoadTask usageQuery = new UsageLoadTask(this, this.usageRange, this.startCalendar.getTimeInMillis(), this.endCalendar.getTimeInMillis(), this.datesLayout, this.progressLayout, dailyFragment, Boolean.valueOf(this.datePinnedInitially), usageType);
        // Filled before the task is started.
        if (AppConfig.appContext == null) {
            AppConfig.appContext = getApplicationContext();
        }
        this.usageTask = new UsageFetchTask();
        this.usageTask.execute(new UsageLoadTask[]{usageQuery});
        fragmentList.add(moreFragment);
        fragmentList.add(dailyFragment);
        fragmentList.add(cumulativeFragment);
        this.pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, tabs, fragmentList);
        this.tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page alive from any tab, so switching tabs
        // never rebuilds a page.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Every tab gets the same fixed ARGB indicator colour.
        this.tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return -8670438;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        this.tabLayout.setViewPager(this.viewPager);

        FrameLayout usageLable = (FrameLayout) findViewById(R.id.usageLable);


        // Header and packs button colours follow the same case-insensitive type checks as
        // updateUsageLabels; an unknown type keeps the layout colours.
        if (this.usageType.equalsIgnoreCase("call")) {
            usageLable.setBackgroundColor(Color.parseColor("#ff64d445"));
            viewAllPacksButton.setBackgroundColor(getResources().getColor(R.color.card_call_usage));

        }
        if (this.usageType.equalsIgnoreCase("sms")) {
            usageLable.setBackgroundColor(Color.parseColor("#ff34b0be"));
            viewAllPacksButton.setBackgroundColor(getResources().getColor(R.color.card_sms_usage));

        }
        if (this.usageType.equalsIgnoreCase("roam")) {
            usageLable.setBackgroundColor(Color.parseColor("#ffeac838"));
            viewAllPacksButton.setBackgroundColor(getResources().getColor(R.color.card_roaming_usage));
        }
        if (this.usageType.equalsIgnoreCase("data")) {
            usageLable.setBackgroundColor(Color.parseColor("#2094bd"));
            viewAllPacksButton.setBackgroundColor(getResources().getColor(R.color.card_data_usage));

        }

        // Set after the intent is read, so both buttons show the final initial range.
        this.startDateButton.setText(formatDate(this.startCalendar));
        this.endDateButton.setText(formatDate(this.endCalendar));


        startDateButton.setTypeface(AppUtils.getTypeface(this));
        endDateButton.setTypeface(AppUtils.getTypeface(this));

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsageDetailsActivity.this.showDatePicker(0);
            }
        });


        this.endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsageDetailsActivity.this.showDatePicker(1);
            }
        });

        // Sets the start to the chosen day at 00:00:00; month is zero-based, which
        // matches Calendar. If the start now lies after the end, the end moves to the same day at
        // 23:59:59; for example, an end on the 10th and a start picked as the 12th gives the 12th
        // from 00:00:00 to 23:59:59. It then clears the pin look and reloads.
        this.startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                UsageDetailsActivity.this.startCalendar.set(year, month, dayOfMonth, 0, 0, 0);
                if (UsageDetailsActivity.this.startCalendar.getTimeInMillis() > UsageDetailsActivity.this.endCalendar.getTimeInMillis()) {
                    UsageDetailsActivity.this.endCalendar.set(year, month, dayOfMonth, 23, 59, 59);
                    UsageDetailsActivity.this.endDateButton.setText(UsageDetailsActivity.this.formatDate(UsageDetailsActivity.this.endCalendar));
                }
                UsageDetailsActivity.this.dateEdited = true;
                UsageDetailsActivity.this.resetDatePin();
                UsageDetailsActivity.this.startDateButton.setText(UsageDetailsActivity.this.formatDate(UsageDetailsActivity.this.startCalendar));
                UsageDetailsActivity.this.reloadUsage();
            }
        };
        // Mirrors the start listener: the end goes to 23:59:59 of the chosen day, and if that is
        // before the start, the start moves to midnight of the same day, so the range never
        // inverts.
        this.endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                UsageDetailsActivity.this.endCalendar.set(year, month, dayOfMonth, 23, 59, 59);
                if (UsageDetailsActivity.this.endCalendar.getTimeInMillis() < UsageDetailsActivity.this.startCalendar.getTimeInMillis()) {
                    UsageDetailsActivity.this.startCalendar.set(year, month, dayOfMonth, 0, 0, 0);
                    UsageDetailsActivity.this.startDateButton.setText(UsageDetailsActivity.this.formatDate(UsageDetailsActivity.this.startCalendar));
                }
                UsageDetailsActivity.this.endDateButton.setText(UsageDetailsActivity.this.formatDate(UsageDetailsActivity.this.endCalendar));
                UsageDetailsActivity.this.dateEdited = true;
                UsageDetailsActivity.this.resetDatePin();
                UsageDetailsActivity.this.reloadUsage();
            }
        };
        this.datePinButton = (ImageButton) findViewById(R.id.set_date_pin1);
        // A tap pins when the button is not selected, or when the dates were edited since the last
        // pin; selectInterval changes dates without clearing the pin look, so re-tapping after an
        // edit re-pins. Only a tap on a selected pin with no edit in between unpins.
        this.datePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UsageDetailsActivity.this.datePinButton.isSelected() || UsageDetailsActivity.this.dateEdited) {
                    UsageDetailsActivity.this.dateEdited = false;
                    UsageDetailsActivity.this.datePinButton.setPressed(true);
                    UsageDetailsActivity.this.datePinButton.setSelected(true);
                    UsageDetailsActivity.this.datePinned = true;
                    return;
                }
                UsageDetailsActivity.this.datePinButton.setPressed(false);
                UsageDetailsActivity.this.datePinButton.setSelected(false);
                UsageDetailsActivity.this.datePinned = false;
            }
        });

        // Opens the rate card screen for this type through a switch-to extra such as data-screen,
        // sliding in from the right.
        this.viewAllPacksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent switchIntent = new Intent(UsageDetailsActivity.this.getApplicationContext(), RatecardActivity.class);
                switchIntent.putExtra("switch-to", usageType+"-screen");
                startActivity(switchIntent);
                UsageDetailsActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });



    }

    /**
     * The chat item from the shared main menu is hidden on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.main_chat).setVisible(false);
        return true;
    }

    /**
     * For share, a logged-in user goes to recharge signup; anyone else gets a plain-text share
     * sheet, and share_card_declined is written with commit, which saves synchronously. Home sets
     * result 0, which is RESULT_CANCELED, and finishes with the back animation. Other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.main_share:
                if(AppUtils.shouldShowRechargeSignup(this)) {
                    openRechargeSignup(getApplicationContext(), "share_planhound");
                    break;
                }else {
                    Intent send = new Intent();
                    send.setAction("android.intent.action.SEND");
                    send.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                    send.setType("text/plain");
                    startActivity(send);
                    SharedPreferences.Editor preferencesWrite = this.prefs.edit();
                    preferencesWrite.putBoolean("share_card_declined", true);
                    preferencesWrite.commit();
                    ak.a("app_share_attempted", "yes");
                    break;
                }
            case android.R.id.home:
                setResult(0);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
