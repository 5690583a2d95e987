/*
 * Shows a screen with an action bar and an options menu, and handles the share, chat and home
 * items here. Share and chat both first ask AppUtils.shouldShowRechargeSignup. For share, a true
 * result opens the recharge signup screen instead of sharing; for chat, it opens the in-app chat
 * through AppUtils. Otherwise share sends a plain-text link and records in preferences that
 * sharing was started, and chat opens an email chooser.
 */
package com.lorlarel.planhound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.onesignal.ak;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;

public class MonetizationActivity extends AppCompatActivity{

	private Context context;
	/**
	 * Default shared preferences, fetched in onCreate and written on the share path.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Passes a boolean extra set to true whose key is fromWhere, so the signup screen can see
	 * which action led there.
	 */
	private void openRechargeSignup(MonetizationActivity context, String fromWhere) {
        Intent intent = new Intent(this, RechargeSignupActivity.class);
        intent.putExtra(fromWhere, true);
        startActivity(intent);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		setContentView(R.layout.monetization_layout);
		AppUtils.setupActivity(this, false);
		AppUtils.setupActionBar(getSupportActionBar(),
                MonetizationActivity.this, true, "Ratebook");
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_main_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
	  super.onDestroy();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_share:
			if(AppUtils.shouldShowRechargeSignup(MonetizationActivity.this)){
            	openRechargeSignup(MonetizationActivity.this, "share_planhound");
            }else{
            	Intent sendIntent = new Intent();
    			sendIntent.setAction(Intent.ACTION_SEND);
    			sendIntent
    					.putExtra(
    							Intent.EXTRA_TEXT,
    							"https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
    			sendIntent.setType("text/plain");
    			startActivity(sendIntent);

    			ak.a("app_share_attempted", "yes");
    			// share_card_declined is set to true once the share intent has started; commit
    			// writes it before returning.
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putBoolean("share_card_declined", true);
    			editor.commit();
            }
			break;
			
		case R.id.main_chat:
        // Konotor chat
        if(AppUtils.shouldShowRechargeSignup(MonetizationActivity.this)){
        	AppUtils.openChat(this,"konotor_chat");
        }else{
        	// Any exception while starting the chooser is swallowed. The break below then leads to
        	// return true, so the item counts as handled either way.
        	try {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"support@ratebook.example"});
                startActivity(Intent.createChooser(email, "Contact ratebook.example"));
                return true;
            } catch (Exception e) {
            }
        }
        break;
        
		case android.R.id.home:
            // Close operation
            setResult(RESULT_CANCELED);
            finish();
            // Called after finish so the exit uses the slide-in-left and slide-out-right
            // animations instead of the default.
            overridePendingTransition(
                    R.anim.slide_in_left, R.anim.slide_out_right);
            break;
        default:
            // Items not matched above go to the superclass, which decides the return value.
            return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
