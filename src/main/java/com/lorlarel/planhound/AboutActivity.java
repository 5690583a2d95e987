/*
 * Builds the app's About screen: an action bar, the version label, a rate-us button that opens the
 * Play Store, a share image, a +1 button and an options menu for contact, share and back. Several
 * hidden developer aids sit on the same views: a long press on the logo shows the version code, a
 * long press on the version text shows stored referrer values, and five taps on the share info
 * open a dialog that reads and edits the default SharedPreferences. onCreate assigns context and
 * prefs before wiring any listener that reads them. The Volley queue it creates is stopped in
 * onDestroy.
 */
package com.lorlarel.planhound;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.ak;
import com.squareup.picasso.Picasso;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;

public class AboutActivity extends AppCompatActivity
{

  private static int debugCounter = 0;
  /**
   * Static, so the tap count lives on the class rather than on one screen and keeps counting
   * across recreated instances of this activity.
   */
  private static int clickCount = 0;
  private final int clickLimit = 5;
  private final int retryLimit = 5;
  com.android.volley.RequestQueue requestQueue ;
  //Google + button.
  PlusOneButton plusOneButton;
  //Google + button ends
  SharedPreferences prefs;
  Context context;
  Button rateUs;
  ImageView logo;
  LinearLayout rateUsLL;
  TextView versionText;
  ImageView imageViewShare;
  TextView facebookShareInfo;
  private String logTag = "AboutActivity";
  private boolean flag = false;

  private String databasePath = "//data//com.lorlarel.planhound//databases//";


  private String[] databaseNames = {
      "call_sms_log.db",
      "OrderDB",
      "PhoneUsageDB",
      "Connections.db",
      "SMS_TIMESTAMP",
      "recommendations",
      "Recommendations.db"
  };

  /**
   * Starts RechargeSignupActivity with extraKey set as a boolean true extra; the intent is built
   * from this activity, and the context parameter is not read.
   */
  private void openRechargeSignup(Context context, String extraKey)
  {
    Intent intent = new Intent(this, RechargeSignupActivity.class);
    intent.putExtra(extraKey, true);
    startActivity(intent);
  }

  /**
   * Returns false only for ActivityNotFoundException, when nothing can handle the intent, so
   * callers can retry with another one; any other exception still propagates.
   */
  private boolean tryStartActivity(Intent aIntent)
  {
    try
    {
      startActivity(aIntent);
      return true;
    }
    catch (ActivityNotFoundException e)
    {
      return false;
    }
  }

  /**
   * The dialog's three fields hold a type, a key and a value; Save writes, Remove deletes and Show
   * reads, all through the prefs field that onCreate sets.
   */
  private void showDevOptionsDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    android.view.LayoutInflater inflater  = LayoutInflater.from(this);

    View dialogView = inflater.inflate(R.layout.dev_options, null, false);

    final TextView prefType = (TextView) dialogView.findViewById(R.id.pref_type);
    final TextView prefKey= (TextView) dialogView.findViewById(R.id.pref_key);
    final TextView prefValue= (TextView) dialogView.findViewById(R.id.pref_value);

    builder.setView(dialogView);

    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String type = prefType.getText().toString();
        String key = prefKey.getText().toString();
        String value = prefValue.getText().toString();

        // Both type and key are required, or nothing is written; the type is matched ignoring
        // case, and an unmatched type still commits an editor with no changes.
        if(!type.equalsIgnoreCase("")&&!key.equalsIgnoreCase("")){
          SharedPreferences.Editor editor = prefs.edit();

          if(type.equalsIgnoreCase("string")){
            editor.putString(key, value);
          }
          else if(type.equalsIgnoreCase("int")){
            // The value must parse as the chosen type: type "int" with value "42" stores 42, while
            // "abc" makes Integer.parseInt throw NumberFormatException.
            editor.putInt(key, Integer.parseInt(value));
          }
          else if(type.equalsIgnoreCase("long")){
            editor.putLong(key, Long.parseLong(value));
          }
          else if(type.equalsIgnoreCase("boolean")){
            // Boolean.parseBoolean never throws; any text other than "true" in any case stores
            // false.
            editor.putBoolean(key, Boolean.parseBoolean(value));
          }
          else if(type.equalsIgnoreCase("float")) {
            editor.putFloat(key, Float.parseFloat(value));
          }

          // commit writes synchronously, so the change is on disk before the dialog closes.
          editor.commit();
        }
      }
    });

    builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String key = prefKey.getText().toString();

        // Remove needs only the key; the type and value fields are ignored.
        if(!key.equalsIgnoreCase("")){
          SharedPreferences.Editor editor = prefs.edit();
          editor.remove(key);
          editor.commit();
        }
      }
    });

    builder.setNeutralButton("Show", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String type = prefType.getText().toString();
        String key = prefKey.getText().toString();
        String value = prefValue.getText().toString();

        if(!type.equalsIgnoreCase("")&&!key.equalsIgnoreCase("")){
          // The value field serves as the default returned when the key is absent, so for numeric
          // types it must parse even when the key exists; type "long", a missing key and value "7"
          // toast "7".
          String outputValue = "";
          if(type.equalsIgnoreCase("string")){
            outputValue = prefs.getString(key, value);
          }
          else if(type.equalsIgnoreCase("int")){
            outputValue = String.valueOf(prefs.getInt(key, Integer.parseInt(value)));
          }
          else if(type.equalsIgnoreCase("long")){
            outputValue = String.valueOf(prefs.getLong(key, Long.parseLong(value)));
          }
          else if(type.equalsIgnoreCase("boolean")){
            outputValue = String.valueOf(prefs.getBoolean(key, Boolean.parseBoolean(value)));
          }
          else if(type.equalsIgnoreCase("float")) {
            outputValue = String.valueOf(prefs.getFloat(key, Float.parseFloat(value)));
          }

          // outputValue starts empty and stays so for an unmatched type, and the toast depends on
          // AppUtils.isNotEmpty accepting the result.
          if(AppUtils.isNotEmpty(outputValue)){
            Toast.makeText(context, outputValue, Toast.LENGTH_LONG).show();
          }
        }
      }
    });

    AlertDialog prefsDialog= builder.create();
    prefsDialog.show();
  }

  /**
   * Puts the string returned by e() on the FirebaseInstanceId instance onto the clipboard as plain
   * text; any exception, including from a missing clipboard service, is swallowed so a tap never
   * crashes the screen.
   */
  private void copyInstanceIdToClipboard(){
    try{
      final String token = FirebaseInstanceId.getInstance().e();
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("pricewise_clipboard",token);
      clipboard.setPrimaryClip(clip);
    }catch (Exception e){

    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {

    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);


    AppUtils.setupActivity(this, false);

    AppUtils.setupActionBar(getSupportActionBar(), AboutActivity.this, true, "About pricewise.example");

    ActionBar ab = getSupportActionBar();
    // These run after AppUtils.setupActionBar on the same action bar, so they are the last
    // settings applied to it.
    ab.setElevation(0.0F);
    ab.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.custom_actionbar_bg));
    ab.setDisplayShowTitleEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);

    setContentView(R.layout.about_planhoud);
    context = this;
    if(getIntent().getStringExtra("activity")=="GCMManager")
    {
    }
    // Volley request queue initialization
    requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);

    // The dev dialog, the share image and the menu share item all write through this shared
    // instance.
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

    rateUsLL = (LinearLayout) findViewById(R.id.google_play_rate_us_layout);
    rateUs = (Button) findViewById(R.id.rate_us_button);
    imageViewShare =  (ImageView) findViewById(R.id.app_share);

    // Picasso loads the image from AppConfig.shareImageUrl asynchronously, so the view may sit
    // empty until the download finishes.
    Picasso.with(getApplicationContext()).load(AppConfig.shareImageUrl).into(imageViewShare);

    //Google + button
    plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
    //Google + button ends here

    versionText = (TextView) this.findViewById(R.id.planhound_version_text);
    logo = (ImageView) this.findViewById(R.id.planhound_logo);
    logo.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View v)
      {
        int version_code = AppUtils.getVersionCode(context);

        String output = "Version Code: " + version_code +
                        "\nGood Job! Have a great day! :)";

        Toast toast = Toast.makeText(AboutActivity.this, output, Toast.LENGTH_LONG);

        //center the text in the toast
        LinearLayout layout = (LinearLayout) toast.getView();
        // The cast relies on the toast's default view being a LinearLayout whose first child is
        // the message TextView; centering keeps the two-line message aligned.
        if (layout.getChildCount() > 0)
        {
          TextView tv = (TextView) layout.getChildAt(0);
          tv.setGravity(Gravity.CENTER);
        }

        toast.show();
        return true;
      }
    });
    logo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    this.facebookShareInfo = (TextView) findViewById(R.id.facebook_share_info);
    AppUtils.applyFont(versionText, this, false);
    AppUtils.applyFont(facebookShareInfo, this, false);
    AppUtils.applyFont(rateUs, this, false);
    AppUtils.applyFont(versionText, this, false);

    // Display the app version
    versionText.setText("Pricewise v" + AppUtils.getVersionName(this));
    versionText.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View v)
      {
        // Missing keys show as empty strings after their labels.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String output = "Referrer: " + sharedPreferences.getString("referrer", "") + "\n" +
                        "utm_source: " + sharedPreferences.getString("utm_source", "");

        Toast.makeText(AboutActivity.this, output, Toast.LENGTH_LONG).show();

        // Returns false, so this long click is reported as not consumed, unlike the logo handler,
        // which returns true.
        return false;
      }

    });

    rateUs.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Tries the market: scheme first and falls back to the web URL on the same intent; the
        // toast appears only when both fail.
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.setData(Uri.parse("market://details?id=com.lorlarel.planhound"));
        if (!AboutActivity.this.tryStartActivity(marketIntent)) {
          marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lorlarel.planhound"));
          if (!AboutActivity.this.tryStartActivity(marketIntent)) {
            Toast.makeText(AboutActivity.this.getApplicationContext(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });

    imageViewShare.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {

        // A tap on the share image also marks the share card declined and logs an event before
        // copying the id.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("share_card_declined", true);
        editor.commit();

        ak.a("app_share_attempted", "yes");
        copyInstanceIdToClipboard();
      }
    });

    // Tapping the share info repeatedly opens the developer options dialog
    facebookShareInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With clickLimit at 5, taps one to four only copy the id; tap five opens the dialog and
        // resets the count to 0. Every tap, the fifth included, copies the id.
        clickCount++;
        if(clickCount==AboutActivity.this.clickLimit){
          showDevOptionsDialog();
          AboutActivity.clickCount = 0;
        }
        copyInstanceIdToClipboard();
      }
    });

    final Bundle data = getIntent().getExtras();

    // The rate-us block is hidden only when the extra is present and true; with no extras or a
    // false value it stays visible.
    if(data!=null) {
      if (data.containsKey("from-share-reminder") && data.getBoolean("from-share-reminder")) {
        rateUsLL.setVisibility(View.GONE);
      }
    }
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  public void onDestroy()
  {
    // Stops the queue created in onCreate before the activity is torn down.
    requestQueue.stop();
    super.onDestroy();
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    Intent mailIntent;
    // Cases that break fall through to the final return true; the share case returns directly and
    // unknown items go to the superclass.
    switch (item.getItemId())
    {
      case R.id.main_chat:

        try
        {
          // Opens a chooser for a plain-text SEND carrying the support address in the EMAIL extra;
          // any failure is swallowed and the item still reports as handled.
          mailIntent = new Intent("android.intent.action.SEND");
          mailIntent.setType("text/plain");
          mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@pricewise.example"});
          startActivity(Intent.createChooser(mailIntent, "Contact pricewise.example"));
        }
        catch(Exception e)
        {

        }

        break;

      case R.id.main_share:
        // When AppUtils.shouldShowRechargeSignup holds, the recharge signup screen opens with the
        // share_planhound extra instead of the share sheet; otherwise the card is marked declined
        // and a Play Store link is shared as text.
        if (AppUtils.shouldShowRechargeSignup(this)) {
          openRechargeSignup(context, "share_planhound");
        } else {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("share_card_declined", true);
          editor.commit();
          Intent shareIntent = new Intent();
          shareIntent.setAction("android.intent.action.SEND");
          shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
          shareIntent.setType("text/plain");
          startActivity(shareIntent);

          ak.a("app_share_attempted", "yes");
        }
        return true;
      // The action bar's up button just finishes this screen.
      case android.R.id.home:
        finish();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  public void onPause()
  {
    super.onPause();

  }


  public void onResume()
  {
    super.onResume();
    // The +1 button is initialized again on each resume with the app's store URL and activity
    // request code 0.
    this.plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.lorlarel.planhound", 0);
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }
}
